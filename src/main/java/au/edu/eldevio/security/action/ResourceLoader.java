package au.edu.eldevio.security.action;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Sends a static file (script, stylesheet or image) shipped on the class path
 * @class ResourceLoader
 */
public class ResourceLoader {

	/**
	 * Writes the named file from /au/edu/eldevio/security/resources/ to the response, or
	 * answers 404 when there is no such file.
	 */
	public static void display(String name, HttpServletResponse response) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream("/au/edu/eldevio/security/resources/" + name);
		if (in == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// The content type follows the file's extension.
		if (name.endsWith(".js")) {
			response.setContentType("text/javascript");
		} else if (name.endsWith(".css")) {
			response.setContentType("text/css");
		} else if (name.endsWith(".png")) {
			response.setContentType("image/png");
		} else if (name.endsWith(".gif")) {
			response.setContentType("image/gif");
		}

		try (in) {
			in.transferTo(response.getOutputStream());
		}
	}
}
