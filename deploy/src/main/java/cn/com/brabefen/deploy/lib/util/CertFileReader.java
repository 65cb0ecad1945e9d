package cn.com.brabefen.deploy.lib.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Reads an .acl file: a JSON object with the "app" and "mfp" arrays (see DPConstant).
 */
public class CertFileReader {

	/**
	 * Throws IOException when the file cannot be read and JSONException when it is not a JSON
	 * object.
	 */
	public static JSONObject parseCertFile(String path) throws IOException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}
}
