/*
 * Hashes and checks passwords, and makes random ones. New hashes are PBKDF2 with HMAC-SHA256 over
 * a fresh 16-byte salt, packed with the iteration count into one dollar-separated string.
 * testPassword reads the salt and count back out of that string and derives again. Stored values
 * without the prefix are compared as Base64 SHA-1 digests. One SecureRandom serves both salts and
 * random passwords.
 */
package au.edu.eldevio.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHelper {
    private static Random random = new SecureRandom();

    // Stored as "pbkdf2$iterations$salt$hash"; a password stored without this prefix is an older
    // unsalted SHA-1 digest, still accepted by testPassword.
    private static final String SALTED = "pbkdf2$";
    /**
     * Only new hashes use this count; testPassword takes the count stored inside each hash.
     */
    private static final int ITERATIONS = 600000;

    public static String encodePassword(String clearTextPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return encodePassword(clearTextPassword, salt, ITERATIONS);
    }

    /**
     * Derives a 256-bit key, and rewraps InvalidKeySpecException so callers handle one checked
     * type.
     */
    private static String encodePassword(String clearTextPassword, byte[] salt, int iterations) throws NoSuchAlgorithmException {
        try {
            PBEKeySpec spec = new PBEKeySpec(clearTextPassword.toCharArray(), salt, iterations, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return SALTED + iterations + "$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
        } catch (InvalidKeySpecException ex) {
            throw new NoSuchAlgorithmException(ex);
        }
    }

    /**
     * Returns null on failure, so callers must check for it.
     */
    public static String encodePasswordIgnoreException(String clearTextPassword) {
        try {
            return encodePassword(clearTextPassword);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean testPassword(String password, String encodedPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        if (encodedPassword.startsWith(SALTED)) {
            // "pbkdf2$600000$S$H" splits into four parts: parts[1] is the count and parts[2] the
            // salt; standard Base64 has no "$", so the split is unambiguous.
            String[] parts = encodedPassword.split("\\$");
            // Encoding again with the same salt and count gives the same string only when the
            // password matches.
            return encodePassword(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1])).equals(encodedPassword);
        }
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(password.getBytes("UTF-8"));
        String encodedTestPassword = Base64.getEncoder().encodeToString(md.digest());
        return encodedTestPassword.equals(encodedPassword);
    }

    public static String randomPassword(int length) {
        String str = "";
        for (int i=0; i<length; i++) {
            // Masking keeps the low five bits, so n is 0 to 31.
            int n = random.nextInt() & 0x001f;
            int c = 'a';
            if (random.nextInt() > 0) c='A';
            // n 0 to 25 picks a letter, n 26 to 31 gives '0'+n-25, a digit '1' to '6'; for example
            // n=28 gives '3'.
            if (n > 25) { c = '0'+n-25; } else { c = c+n; }
            str += (char) c;
        }
        return str;
    }
}
