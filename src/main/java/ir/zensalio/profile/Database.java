/*
 * SQLiteOpenHelper over instadownload.db at schema version 1: onCreate builds both tables the
 * first time the database is opened, and onUpgrade does nothing.
 */
package ir.zensalio.profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: Downloads holds saved posts, Profiles saved profile pictures.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "instadownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, which lets App.rows list rows newest first with ORDER BY id
        // DESC.
        db.execSQL("CREATE TABLE Downloads(id INTEGER PRIMARY KEY AUTOINCREMENT, profile_pic_link TEXT, profile_name TEXT, image_link TEXT, image TEXT, content TEXT, post_link TEXT, type TEXT)");
        db.execSQL("CREATE TABLE Profiles(id INTEGER PRIMARY KEY AUTOINCREMENT, profile_link TEXT, profile_name TEXT, profile TEXT, profile_bio TEXT, image_link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
