/*
 * Runs one GET request from the command line and checks its saved response, in the order the tests
 * use: initiate, configure, execute, then read the response back by its output name.
 */
import AutomationFramework.APIKeywords;
import baseClass.BaseClass;

/**
 * Sends a GET to a URL and checks the saved response's status and one JSON value.
 * Arguments: URL, expected status, key:value.
 */
public class ApiExample {

	public static void main(String[] args) {
		BaseClass base = new BaseClass();
		// A missing argument throws ArrayIndexOutOfBoundsException when its index is first read.
		base.testData.put("Expected Status", args[1]);
		APIKeywords api = new APIKeywords(base);
		api.initiateCommand();
		api.setMethod("GET");
		api.setURI(args[0]);
		api.setOutputFileName("example");
		api.executeCommand();
		api.printResponseHeader("example");
		api.validateStatus("example", args[1]);
		api.validateJSONResponseObject(api.getJSONResponse("example"), args[2]);
	}

}
