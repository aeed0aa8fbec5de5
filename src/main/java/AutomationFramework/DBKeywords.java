/*
 * Extends BaseClass without adding members; the one-argument constructor shares another instance's
 * state.
 */
package AutomationFramework;

import baseClass.BaseClass;

public class DBKeywords extends BaseClass {

	public DBKeywords(BaseClass obj) {
		super(obj);
	}

	public DBKeywords() {

	}

}
