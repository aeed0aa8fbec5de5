/*
 * Builds a curl command as a list of arguments, runs it as a child process, and checks the HTTP
 * response that curl writes to a file in the suite's Responses directory. Callers begin with
 * initiateCommand, which clears the argument list, then add method, headers, payload, output file
 * and URI before calling executeCommand. Later methods reopen that file by name to log the header
 * lines, check the status line, or parse the first line that is valid JSON. Fields picked from
 * that JSON can be compared against "key:value" expectations, and failures are reported through
 * testStepFailed, with null returned to callers.
 */
package AutomationFramework;

import baseClass.BaseClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIKeywords extends DBKeywords {

	String response;
	/**
	 * Holds curl's arguments in order; the BaseClass constructor swaps in that object's own list,
	 * so both objects add to the same list.
	 */
	public LinkedList<String> requestparameters = new LinkedList<String>();

	public APIKeywords(BaseClass obj) {
		super(obj);
		requestparameters = obj.requestparameters;

	}

	public APIKeywords() {

	}

	public void initiateCommand() {
		// Clearing first drops the previous request's arguments; "-i" makes curl write response
		// headers ahead of the body, which the status and header readers depend on.
		requestparameters.clear();
		requestparameters.add("curl");
		requestparameters.add("-i");
	}

	public void setMethod(String method) {
		requestparameters.add("-X");
		requestparameters.add(method);
	}

	public void setHeader(String header) {
		requestparameters.add("-H");
		requestparameters.add(header);
	}

	public void setURI(String URI) {

		// Added with no flag, so curl reads it as the target URL wherever it falls in the list.
		requestparameters.add(URI);

	}

	public void setOutputFileName(String responseFileName) {
		// mkdir creates only the last directory level, so suiteResultsDir must already exist; its
		// false result when Responses already exists is ignored.
		File dir = new File(suiteResultsDir + "/Responses");
		dir.mkdir();
		requestparameters.add("--output");
		requestparameters.add(suiteResultsDir + "/Responses/" + responseFileName + ".txt");
	}

	public void setPayLoadData(String payLoad) {
		requestparameters.add("-d");
		requestparameters.add(payLoad);
	}

	public String executeCommand() {

		try {
			String lineOutput = "";
			// Passing a copy keeps the running process's command fixed even if the shared list
			// changes afterwards.
			ProcessBuilder builder = new ProcessBuilder(new LinkedList<String>(requestparameters));
			// Merging stderr into stdout puts curl's error and progress text in the returned
			// string.
			builder.redirectErrorStream(true);
			Process process = builder.start();

			// The output is read before waiting, so curl cannot block on a full pipe.
			Scanner readLine = new Scanner(new InputStreamReader(process.getInputStream()));

			while (readLine.hasNextLine()) {
				// Line breaks are dropped, so lines "a" and "b" come back as "ab".
				lineOutput = lineOutput.concat(readLine.nextLine());
			}
			readLine.close();
			process.waitFor();
			return lineOutput;

		} catch (Exception e) {
			// Any failure to start, read or wait returns null after reporting the step as failed.
			testStepFailed(
					"Error executing the cURL Command. Completed maximum of 2 Tries with Windows and Linux environments");
			return null;
		}

	}

	public void printResponseHeader(String responseFileName) {
		responseFileName = suiteResultsDir + "/Responses/" + responseFileName + ".txt";
		String line = null;
		try {
			FileReader fileReader = new FileReader(responseFileName);
			BufferedReader bufferedReader = new BufferedReader(fileReader);

			testStepInfo("Response Header");
			while ((line = bufferedReader.readLine()) != null) {

				// A blank line ends the HTTP header block, so only headers are logged; a missing
				// file is silently skipped.
				if (line.equals("")) {
					break;
				}
				testStepInfo(line);
			}

			bufferedReader.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Text passes if it parses as either a JSON object or a JSON array.
	 */
	public boolean isJSONValid(String stringToValidate) {
		try {
			new JSONObject(stringToValidate);
		} catch (JSONException ex) {

			try {
				new JSONArray(stringToValidate);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	public void validateStatus(String responseFileName, String status) {
		String line = null;
		responseFileName = suiteResultsDir + "/Responses/" + responseFileName + ".txt";
		try {
			FileReader fileReader = new FileReader(responseFileName);
			BufferedReader bufferedReader = new BufferedReader(fileReader);

			// An unreadable file is reported as a mismatch, and the messages show
			// retrieve("Expected Status") rather than the status argument.
			while ((line = bufferedReader.readLine()) != null) {
				// This passes on the first status line (HTTP/...) containing the status text.
				if (line.startsWith("HTTP/") && line.contains(status)) {
					bufferedReader.close();
					testStepPassed("The actual status matches the expected status: " + retrieve("Expected Status"));
					return;
				}

			}
			bufferedReader.close();
		} catch (Exception e) {
			testStepFailed("The actual status does not match the expected status: " + retrieve("Expected Status"));
			return;
		}
		testStepFailed("The actual status does not match the expected status: " + retrieve("Expected Status"));

	}

	public JSONObject getJSONResponse(String responseFileName) {
		responseFileName = suiteResultsDir + "/Responses/" + responseFileName + ".txt";
		String line = null;
		try {
			FileReader fileReader = new FileReader(responseFileName);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			while ((line = bufferedReader.readLine()) != null) {
				// A line qualifies only if it holds a complete JSON document, so a body spread
				// over several lines is never found.
				if (isJSONValid(line)) {
					break;
				}

			}
			if (line != null) {
				writeToLogFile("INFO", "Got JSON Object: " + line);
			} else {
				testStepFailed("Response does not contains a valid JSON Element");
				bufferedReader.close();
				return null;
			}

			bufferedReader.close();
			// If the first valid line is an array, this throws and the method falls through to the
			// generic failure below.
			return new JSONObject(line);

		} catch (Exception e) {
		}
		testStepFailed("Error occured while getting a valid JSON Element");
		return null;

	}

	public String getJSONObjectValue(JSONObject object, String key) {
		try {

			// Values of any type become text, so a number 42 yields "42".
			return object.get(key).toString();

		} catch (Exception e) {
			testStepFailed("No Value is present in the JSONObject: " + object + " with the key: " + key);
			return null;
		}

	}

	public JSONArray getJSONArray(JSONObject object, String key) {

		try {

			return object.getJSONArray(key);

		} catch (Exception e) {
			testStepFailed("The JSONArray with the requested Key: " + key + " is not present in the JSONObject: "
					+ object);
			return null;
		}

	}

	public JSONObject getJSONObjectContainsKeyValue(JSONArray array, String key, String value) {

		try {
			// The first object that matches is returned; an element that is not an object throws
			// and is reported as not present.
			for (int objectIterator = 0; objectIterator < array.length(); objectIterator++) {

				// Objects without the key are skipped; values match by their text.
				if (value.equals(array.getJSONObject(objectIterator).optString(key, null))) {
					return array.getJSONObject(objectIterator);
				}

			}
		} catch (Exception e) {
			testStepFailed("The JSONObject with the requested Key: " + key + " and Value: " + value
					+ " is not present in the JSONArray: " + array);
			return null;
		}
		testStepFailed("The JSONObject with the requested Key: " + key + " and Value: " + value
				+ " is not present in the JSONArray: " + array);
		return null;

	}

	public void validateJSONResponseObject(JSONObject toValidate, String keyValue) {

		String key = "";
		String value = "";
		try {
			// The key ends at the first ':', so "a:b:c" gives key "a" and value "b:c".
			key = keyValue.split(":")[0].trim();
			value = keyValue.split(":", 2)[1].trim();
		} catch (ArrayIndexOutOfBoundsException e) {
			testStepFailed("Invalid Key:Value format given: '" + keyValue + "' , check the input Key:Value Pair");
			return;
		}

		try {
			// On lookup failure this is null, and that failure is already reported.
			String response = getJSONObjectValue(toValidate, key);
			if (response == null) {
				return;
			}
			// The match is exact and case-sensitive: "id: 42" against a JSON number 42 passes,
			// since both sides become "42".
			if (response.equals(value)) {
				testStepPassed("The actual response for '" + key + "' matches the expected response: '" + response
						+ "'");
			} else {
				testStepFailed("The actual response for '" + key + "' does not matches the expected response: '"
						+ response + "'");
			}
		}

		catch (Exception e) {
			testStepFailed("Error getting the JSONObject Response");
		}

	}

}
