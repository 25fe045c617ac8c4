/*
 * Holds one applications row for the list; selected is 1 when the row is chosen for sending or
 * deleting, and 0 otherwise.
 */
package com.app.crhesa;

public class Values {
	public String _id, apptitle, appfname, applname, appname, appcompany,
			appemail, apptype, appdate = "";
	public int selected = 0;
	
	public Values() {
		_id = "";
		apptitle = "";
		appfname = "";
		applname = "";
		appname = "";
		appcompany = "";
		appemail = "";
		apptype = "";
		appdate = "";
		selected = 0;
	}
}
