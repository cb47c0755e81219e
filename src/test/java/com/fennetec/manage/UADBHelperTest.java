/*
 * Tests UADBHelper's tables directly. Each readData returns the parsable downlist entries,
 * increments their repeat_num, and deletes rows that fail to parse or have reached 15. updateData
 * keeps the count unless the positions are reset to 0,0. The up table maps an app name to ids, and
 * delUpTableForAppId returns and removes them.
 */
package com.fennetec.manage;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.List;

import org.junit.Test;

/** UADBHelper's download list (update, read up to 15 times, delete) and up list. */
public class UADBHelperTest extends FenBase {
	static final String C = "{'body_id':'d1','body_adtype':1}";

	/**
	 * repeat_num of the row, or -1 when no such row exists.
	 */
	private int num(String id) {
		Cursor c = UADBHelper.getSQLiteDBHelper(app).getReadableDatabase().rawQuery(
				"select repeat_num from downlist where ad_id=?", new String[]{id});
		int n = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return n;
	}

	@Test
	public void readCountsUpTo15AndDropsInvalid() {
		UADBHelper.updateData(app, "d1", C, 10, 20);
		UADBHelper.updateData(app, "d2", "not json", 0, 0);
		List<UABody> l = UADBHelper.readData(app);
		assertEquals(1, l.size());
		UABody b = l.get(0);
		assertEquals("d1", b.body_id);
		assertEquals(10, b.start_pos);
		assertEquals(20, b.end_pos);
		// The unparsable row was deleted by the read, and d1's count went from 0 to 1.
		assertEquals(-1, num("d2"));
		assertEquals(1, num("d1"));
		UADBHelper.getSQLiteDBHelper(app).getWritableDatabase().execSQL(
				"update downlist set repeat_num=? where ad_id=?", new Object[]{14, "d1"});
		// Count 14: this read still returns d1 and raises it to 15; the next returns nothing and
		// deletes the row.
		assertEquals(1, UADBHelper.readData(app).size());
		assertEquals(15, num("d1"));
		assertTrue(UADBHelper.readData(app).isEmpty());
		assertEquals(-1, num("d1"));
	}

	@Test
	public void updateKeepsCountUnlessRestartedAndDeletes() {
		UADBHelper.updateData(app, "d1", C, 0, 0);
		UADBHelper.readData(app);
		// Updating with positions 30,40 keeps the count at 1, while 0,0 below resets it to 0.
		UADBHelper.updateData(app, "d1", C, 30, 40);
		assertEquals(1, num("d1"));
		assertEquals(30, UADBHelper.readData(app).get(0).start_pos);
		UADBHelper.updateData(app, "d1", C, 0, 0);
		assertEquals(0, num("d1"));
		UADBHelper.updateData(app, "d3", C.replace("d1", "d3"), 0, 0);
		UADBHelper.deleteData(app, "d1");
		assertEquals(-1, num("d1"));
		UADBHelper.getSQLiteDBHelper(app).getWritableDatabase().execSQL(
				"update downlist set repeat_num=? where ad_id=?", new Object[]{15, "d3"});
		// Removes rows whose count is 15, as set on d3 just above.
		UADBHelper.deleteDataForNum(app);
		assertEquals(-1, num("d3"));
	}

	@Test
	public void upListByAppId() {
		UADBHelper.updateUpTable(app, "a1", "app.one", "m1");
		UADBHelper.updateUpTable(app, "a2", "app.one", "m2");
		UADBHelper.updateUpTable(app, "a3", "app.two", "");
		// com.x.app.one matches the stored app.one; the later update (a2,m2) is what returns,
		// joined by a comma, and a second call finds nothing left.
		assertEquals("a2,m2", UADBHelper.delUpTableForAppId(app, "com.x.app.one"));
		assertEquals("", UADBHelper.delUpTableForAppId(app, "com.x.app.one"));
		// An empty third value gives just the id.
		assertEquals("a3", UADBHelper.delUpTableForAppId(app, "app.two"));
	}
}
