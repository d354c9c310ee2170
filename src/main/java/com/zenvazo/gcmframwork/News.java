/*
 * Holds one stored notification as immutable values. The constructor takes them in the column
 * order of the News table, and getAllNews relies on that order when it builds objects from a
 * cursor.
 */
package com.zenvazo.gcmframwork;

// One stored notification: a row of the table News
public class News {

	private final int id;
	private final String name, date, link, code, seen;

	public News(int id, String name, String date, String link, String code, String seen) {
		this.id = id;
		this.name = name;
		this.date = date;
		this.link = link;
		this.code = code;
		this.seen = seen;
	}

	public int getID() { return id; }
	public String getName() { return name; }
	public String getDate() { return date; }
	public String getLink() { return link; }
	public String getCode() { return code; }
	public String getSeen() { return seen; }
}
