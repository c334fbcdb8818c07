package au.edu.eldevio.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

public class PasswordHelper {
    private static Random random = new SecureRandom();

    public static String encodePassword(String clearTextPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(clearTextPassword.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(md.digest());
    }

    public static String encodePasswordIgnoreException(String clearTextPassword) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        try {
            md.update(clearTextPassword.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return Base64.getEncoder().encodeToString(md.digest());
    }

    public static boolean testPassword(String password, String encodedPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String encodedTestPassword = encodePassword(password);
        return encodedTestPassword.equals(encodedPassword);
    }

    public static String randomPassword(int length) {
        String str = "";
        for (int i=0; i<length; i++) {
            int n = random.nextInt() & 0x001f;
            int c = 97;
            if (random.nextInt() > 0) c=65;
            if (n > 25) { c = 48+n-25; } else { c = c+n; }
            str += (char) c;
        }
        return str;
    }
}
