/*
 * Stores a user profile table and a per-user message table in a local SQLite database, using a
 * nested SQLiteOpenHelper that creates both tables on first open and again on any version change.
 * Each public method opens the database through that helper and runs one SQL statement, binding
 * its arguments as strings. Messages are tied to a user through the uid_id column, carry a '0'/'1'
 * read flag, and are read back newest first.
 */
package garrenix.com.lineme_map.config;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLite {
    private static final String DATABASE_NAME = "jiutu_lineme_fd.db"; // 数据库名
    /**
     * Raising this value makes the helper call onUpgrade, which only creates tables that do not
     * exist yet.
     */
    private static final int DATABASE_VERSION = 14;                    //数据库版本
    private static final String TABLE_NAME = "BaseInfo";
    private static final String TABLE_NAME_MSG = "MsgUIdInfo";
    private static final String gUserName = "name";
    private static final String gUserUid = "uid";
    private static final String gUserPwd = "pwd";
    private static final String gUserHead = "head";
    private static final String gUserMobile = "mobile";
    private static final String gUserDateCreate = "dateCreate";
    private static final String gUserDateUpdate = "dateUpdate";
    private static final String gMSGId = "id";
    private static final String gMsgUID = "uid_id";
    private static final String gMsgTime = "time";
    private static final String gMsgContent = "content";
    private static final String gMsgIsRead = "read";
    private static final String gMsgType = "type";
    private static final String gMsgTitle = "title";
    List<String> iPList;
    DatabaseHelper mOpenHelper;

    public SQLite(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }
    /**
     * Leaves mOpenHelper null, so every data method called on such an instance throws
     * NullPointerException.
     */
    public SQLite(){
    }
    /**
     * 插入资料
     *
     */
    public void insertItem(String name, String uid, String pwd, String head, String mobile, String dateCreate, String dateUpdate) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "insert into BaseInfo (name, uid, pwd, head, mobile, dateCreate, dateUpdate) values(?, ?, ?, ?, ?, ?, ?);";
        try {
            // String.valueOf turns a null argument into the text "null", so the not-null columns
            // accept it. An SQLException is caught and dropped, so a failed insert leaves no row
            // and gives the caller no sign.
            db.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(uid), String.valueOf(pwd), String.valueOf(head), String.valueOf(mobile), String.valueOf(dateCreate), String.valueOf(dateUpdate)});
        } catch (SQLException e) {
        }
    }

    /**
     * 刪除资料
     *
     */
    public int DeleteItem() {
        String[] from = {gUserName, gUserUid, gUserPwd, gUserHead, gUserMobile, gUserDateCreate, gUserDateUpdate};
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A null where clause removes every profile row, and the method returns 0 however many
        // rows were deleted.
        db.delete(TABLE_NAME, null, null);
        return 0;
    }

    /**
     * 更新资料
     *
     */
    public void UpdatePwd(String uid, String pwd) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "Update BaseInfo set pwd = ? where uid = ?";
        // Changes pwd on every row with a matching uid. If no row matches, nothing changes and no
        // error is raised.
        db.execSQL(sql, new Object[]{String.valueOf(pwd), String.valueOf(uid)});
    }

    /**
     * 查詢資料通數
     *
     */
    public int showItems() {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String[] col = {gUserName, gUserUid, gUserPwd, gUserHead, gUserMobile, gUserDateCreate, gUserDateUpdate};

        Cursor cur = db.query(TABLE_NAME, col, null, null, null, null, null);
        // This is the number of all profile rows, with no filter applied.
        return cur.getCount();
    }

    /**
     * 读取资料
     *
     */
    public List<String> ReadData() {
        String[] col = {gUserName, gUserUid, gUserPwd, gUserHead, gUserMobile, gUserDateCreate, gUserDateUpdate};
        // This column order puts uid before name, so the returned list reads uid, name, pwd, head,
        // mobile, dateCreate, dateUpdate; col only supplies the count of seven.
        String sql = "SELECT " + gUserUid + ", " + gUserName + ", " + gUserPwd + ", " + gUserHead + ", " + gUserMobile + ", " + gUserDateCreate + ", " + gUserDateUpdate + " FROM " + TABLE_NAME;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Cursor cur = db.rawQuery(sql, null);
        // Only the last row the query returns is read. With no rows, an empty list is returned
        // instead.
        if (!cur.moveToLast()) {
            return new ArrayList<>();
        }
        String thisPerson;
        List<String> userData = new ArrayList<>();
        //以迴圈方式取出資料
        for (int i = 0; i < col.length; i++) {
            thisPerson = cur.getString(i);
            userData.add(thisPerson);
        }
        return userData;
    }

    /**
     * 插入Msg資料
     */
    public void insertMsgItem(String name, String type, String content, String time, String uid) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The name argument fills the title column, and each new message starts with read set to
        // '0'.
        String sql = "insert into MsgUIdInfo (type, title,  content, time, uid_id, read) values (?, ?, ?, ?, ?, '0');";
        try {
            db.execSQL(sql, new Object[]{String.valueOf(type), String.valueOf(name), String.valueOf(content), String.valueOf(time), String.valueOf(uid)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新MsgUIDTable資料
     */
    public void UpdateDataMsg(String title, String content, String uid) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "Update MsgUIdInfo set title = ? where title = ? and uid_id = ?";
        // The content argument becomes the new title of rows whose title equals the title argument
        // for this uid; the content column itself is not touched.
        db.execSQL(sql, new Object[]{String.valueOf(content), String.valueOf(title), String.valueOf(uid)});
    }

    /**
     * 更新MsgUIDTable read資料
     */
    public void UpdateDataMsgRead(String uid) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "Update MsgUIdInfo set read = '1' where uid_id = ?";
        // Marks every message of this uid as read in one statement.
        db.execSQL(sql, new Object[]{String.valueOf(uid)});
    }

    /**
     * 查詢MsgUIDItem通數
     */
    public int showMsgReadItems(String uid) {
        int num = 0;
        // Counts only this uid's rows with read '0'. count(*) always yields exactly one row, so
        // num stays 0 only when the count is zero.
        String sql = "SELECT count(*) as count FROM " + TABLE_NAME_MSG + " where uid_id = ? and read = '0'";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        if (cur.moveToNext()) {
            num = cur.getInt(cur.getColumnIndex("count"));
        }
        return num;
    }

    /**
     * 读取Msg資料
     */
    public List<MsgInfo> ReadDataMsg(String uid) {
        // Ordering by the autoincrement id, descending, lists the most recently inserted message
        // first.
        String sql = "SELECT id, title, type, content, time FROM " + TABLE_NAME_MSG + " where uid_id = ? order by id desc";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        List<MsgInfo> infos = new ArrayList<>();
        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndex("id"));
            String title = cur.getString(cur.getColumnIndex("title"));
            String type = cur.getString(cur.getColumnIndex("type"));
            String content = cur.getString(cur.getColumnIndex("content"));
            String time = cur.getString(cur.getColumnIndex("time"));
            MsgInfo info = new MsgInfo();
            info.setId(id);
            info.setContent(content);
            info.setTitle(title);
            info.setType(type);
            info.setTime(time);
            infos.add(info);
        }
        // An empty result is returned as null rather than an empty list, so callers must check for
        // null.
        if (infos.size() <= 0) {
            infos = null;
        }
        return infos;
    }

    /**
     * 刪除Msg資料
     */
    public void DeleteItemMsg(int itemID) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // itemID is the id that ReadDataMsg puts on each MsgInfo. An id that matches nothing
        // deletes nothing.
        db.execSQL("Delete FROM " + TABLE_NAME_MSG + " where id = " + itemID);
    }

    // 建立資料庫物件,被SQLite建構式呼叫
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {

            // The version passed here is compared with the one stored in the database file to
            // decide whether onCreate or onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (name text not null, uid text not null, pwd text not null, head text not null, mobile text not null, dateCreate text not null, dateUpdate text not null );";
            // The message table gets an autoincrement id, which ReadDataMsg sorts on and
            // DeleteItemMsg deletes by.
            String sqlMsg = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MSG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type text not null, title text not null, uid_id text not null, content text not null, read text not null, time text not null);";
            db.execSQL(sql);
            // A failure creating the message table is printed and ignored, so the profile table
            // can exist without it.
            try {
                db.execSQL(sqlMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Rerunning the IF NOT EXISTS statements adds any missing table but leaves existing
            // tables, their columns and their data unchanged.
            onCreate(db);
        }

    }
}
