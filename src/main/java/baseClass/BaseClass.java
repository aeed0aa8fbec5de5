/*
 * Holds the state shared by keyword classes and reports each step to standard output and to
 * Log.txt in the results folder. Instances made with the copy constructor use the same list,
 * folder path and data map as the instance passed in, so changes made through one show in all.
 */
package baseClass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The framework's base class: the curl arguments, the suite's results folder, the current test's
 * data and the log that each step is reported to as PASS, FAIL or INFO.
 */
public class BaseClass {

	public LinkedList<String> requestparameters = new LinkedList<String>();
	public String suiteResultsDir;
	// The current test's data, filled by the user's test script and read through retrieve.
	public HashMap<String, String> testData = new HashMap<String, String>();

	public BaseClass() {
		suiteResultsDir = "Results";
		// The folder is relative to the working directory and is created along with any missing
		// parents.
		new File(suiteResultsDir).mkdirs();
	}

	public BaseClass(BaseClass obj) {
		requestparameters = obj.requestparameters;
		suiteResultsDir = obj.suiteResultsDir;
		testData = obj.testData;
	}

	/**
	 * Gives null for a key that was never stored.
	 */
	public String retrieve(String field) {
		return testData.get(field);
	}

	public void writeToLogFile(String type, String message) {
		String line = type + " - " + message;
		System.out.println(line);
		// Append mode and a writer opened on every call keep the lines from earlier runs and from
		// other instances.
		try (FileWriter writer = new FileWriter(suiteResultsDir + "/Log.txt", true)) {
			writer.write(line + System.lineSeparator());
		} catch (IOException e) {
			System.out.println("Error writing to the log file: " + e.getMessage());
		}
	}

	public void testStepPassed(String message) {
		writeToLogFile("PASS", message);
	}

	public void testStepFailed(String message) {
		writeToLogFile("FAIL", message);
	}

	public void testStepInfo(String message) {
		writeToLogFile("INFO", message);
	}

}
