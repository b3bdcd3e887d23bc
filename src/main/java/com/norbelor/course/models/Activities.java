/*
 * Maps one row of the "Activity" table through ActiveAndroid: a lesson activity in a unit and
 * session, with text, media paths and question fields. After a row is loaded, decodeContent
 * decrypts each non-empty text column in place with AES256Cipher, then getLocalFile looks for
 * downloaded copies of the mp3 and mp4 under a BCourse folder. loadThumb attaches a bitmap from
 * assets. The Parcelable methods pass only the column fields between components, not the local
 * files, file names or thumbnail. getActivityByUnitAndSession is the query that loads the ordered
 * rows of one session for a course type.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.AES256Cipher;
import com.norbelor.course.utils.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Vector;

@Table(name = "Activity")
public class Activities extends Model implements Parcelable {

    @Column(name = "Id")
    public int Id;
    @Column(name = "unit_id")
    public int     unit_id;
    @Column(name = "session_id")
    public int     session_id;
    @Column(name = "activity_id")
    public int     activity_id;
    @Column(name = "title")
    public String  title;
    @Column(name = "content")
    public String  content;
    @Column(name = "transcript")
    public String  transcript;
    @Column(name = "mp3")
    public String mp3;
    @Column(name = "mp4")
    public String  mp4;

    /**
     * Not a column, so it is neither stored nor parceled; it stays null until loadThumb runs.
     */
    public Bitmap bmThumb = null;

    @Column(name = "vocabulary")
    public String vocabulary;
    @Column(name = "grammar")
    public String grammar;

    @Column(name = "question_type")
    public String question_type;
    @Column(name = "question_title")
    public String question_title;
    @Column(name = "question_number")
    public int question_number;
    @Column(name = "question_content")
    public String question_content;


    // Local files
    public File mp3_local_file;
    public File mp4_local_file;
    /**
     * Set by getLocalFile to the last element StringUtil.split returns for "/" on the decoded
     * path, or to the whole path when that result is empty.
     */
    public String mp3_filename;
    public String mp4_filename;

    public Activities()
    {
        super();
    }

    /**
     * Builds an unsaved row; local files, file names and the thumbnail stay unset until
     * getLocalFile and loadThumb run.
     */
    public Activities(
            int Id,
            int     unit_id,
            int     session_id,
            int     activity_id,
            String  title,
            String  content,
            String  transcript,
            String mp3,
            String  mp4,
            String vocabulary,
            String grammar,

            String question_type,
            String question_title,
            int question_number,
            String question_content
    ){
        super();
        this.Id = Id;
        this.unit_id = unit_id;
        this.session_id = session_id;
        this.activity_id = activity_id;
        this.title = title;
        this.content = content;
        this.transcript = transcript;
        this.mp3 = mp3;
        this.mp4 = mp4;
        this.vocabulary = vocabulary;
        this.grammar = grammar;

        this.question_type = question_type;
        this.question_title = question_title;
        this.question_number = question_number;
        this.question_content = question_content;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one order has
     * to be made in the other as well.
     */
    public Activities(Parcel in) {

        Id = in.readInt();

        unit_id = in.readInt();
        session_id = in.readInt();
        activity_id = in.readInt();
        title = in.readString();
        content = in.readString();
        transcript = in.readString();
        mp3 = in.readString();
        mp4 = in.readString();
        vocabulary = in.readString();
        grammar = in.readString();

        question_type = in.readString();
        question_title = in.readString();
        question_number = in.readInt();
        question_content = in.readString();

    }

    /**
     * Replaces each field with AES256Cipher's decoded result and records nothing about having done
     * so, so it is meant for rows as loaded. Every string field it checks must be non-null, since
     * length() is called on each of them.
     */
    public void decodeContent(Context mContext) {

        String keyString = "REPLACE_WITH_32_BYTE_AES256_KEY_";

        if(title.length()>0)
            title = AES256Cipher.AES_Decode(title,keyString);

        if(content.length()>0)
            content = AES256Cipher.AES_Decode(content,keyString);

        if(transcript.length()>0)
            transcript = AES256Cipher.AES_Decode(transcript,keyString);

        if(mp3.length()>0)
            mp3 = AES256Cipher.AES_Decode(mp3,keyString);

        if(mp4.length()>0)
            mp4 = AES256Cipher.AES_Decode(mp4,keyString);

        if(vocabulary.length()>0)
            vocabulary = AES256Cipher.AES_Decode(vocabulary,keyString);

        if(grammar.length()>0)
            grammar = AES256Cipher.AES_Decode(grammar,keyString);

        if(question_type.length()>0)
            question_type = AES256Cipher.AES_Decode(question_type,keyString);

        if(question_title.length()>0)
            question_title = AES256Cipher.AES_Decode(question_title,keyString);

        if(question_content.length()>0)
            question_content = AES256Cipher.AES_Decode(question_content,keyString);


        // Local file
        getLocalFile(mContext);

    }

    /**
     * The external storage directory is tried first; the app's internal files directory is used
     * only when the external one does not exist. A field is set only when the file is found, so a
     * missing file leaves its earlier value (null on a new object).
     */
    public void getLocalFile(Context mContext) {
        File dir = Environment.getExternalStorageDirectory();

        // MP3
        if(mp3 !=null && mp3.length()>0)
        {

            Vector<String> arr = StringUtil.split(mp3,"/");

            mp3_filename = mp3;
            if(arr.size()>0)
                mp3_filename = arr.lastElement();

            if(dir.exists())
            {
                // For a file name "s2.mp3" this looks for <external storage>/BCourse/s2.mp3.
                File mp3_file = new File(Environment.getExternalStorageDirectory()+"/BCourse/" + mp3_filename);
                if(mp3_file!=null && mp3_file.exists())
                    mp3_local_file = mp3_file;

            }
            else if(mContext.getFilesDir().getAbsoluteFile().exists())
            {
                File mp3_file = new File(mContext.getFilesDir().getAbsolutePath()+ "/BCourse/" +mp3_filename);
                if(mp3_file!=null && mp3_file.exists())
                    mp3_local_file = mp3_file;

            }
        }

        // MP4
        if(mp4 !=null && mp4.length()>0)
        {

            // Same lookup as the mp3 branch, for the video file.
            Vector<String> arr = StringUtil.split(mp4,"/");

            mp4_filename = mp4;
            if(arr.size()>0)
                mp4_filename = arr.lastElement();

            if(dir.exists())
            {
                File mp4_file = new File(Environment.getExternalStorageDirectory()+"/BCourse/" + mp4_filename);
                if(mp4_file!=null && mp4_file.exists())
                    mp4_local_file = mp4_file;

            }
            else if(mContext.getFilesDir().getAbsoluteFile().exists())
            {
                File mp4_file = new File(mContext.getFilesDir().getAbsolutePath()+"/BCourse/" + mp4_filename);

                if(mp4_file!=null && mp4_file.exists())
                    mp4_local_file = mp4_file;

            }
        }
    }

    // Remove local file
    public void removeLocalFile(File file) {

        // The result of delete is ignored, and the mp3_local_file and mp4_local_file fields are
        // left unchanged.
        if(file!=null && file.exists())
            file.delete();
    }


    // Load thumbnail, falling back to the session image
    public void loadThumb(Context mContext, String COURSE_TYPE)
    {
        AssetManager assetManager = mContext.getAssets();

        // For COURSE_TYPE "x", unit 1, session 2 and activity 3 this tries images/x/u1_s2_a3.jpg,
        // and if that yields null it tries the session image images/x/u1_s2.jpg.
        bmThumb = BaseActivity.getBitmapFromAssets(assetManager, "images/"+COURSE_TYPE+"/u"+unit_id+"_s"+session_id+"_a"+activity_id + ".jpg");
        if(bmThumb==null) {
            bmThumb = BaseActivity.getBitmapFromAssets(assetManager, "images/"+COURSE_TYPE+"/u" + unit_id + "_s" + session_id + ".jpg");
        }
    }

    /**
     * Parcelable needs this static creator to rebuild objects and arrays from a parcel.
     */
    public static final Creator<Activities> CREATOR = new Creator<Activities>() {
        @Override
        public Activities createFromParcel(Parcel in) {
            return new Activities(in);
        }

        @Override
        public Activities[] newArray(int size) {
            return new Activities[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the reads in the Parcel constructor.
        dest.writeInt(Id);
        dest.writeInt(unit_id);
        dest.writeInt(session_id);
        dest.writeInt(activity_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(transcript);
        dest.writeString(mp3);
        dest.writeString(mp4);
        dest.writeString(vocabulary);
        dest.writeString(grammar);

        dest.writeString(question_type);
        dest.writeString(question_title);
        dest.writeInt(question_number);
        dest.writeString(question_content);
    }

    @Override
    public String toString() {
        // Gives only the Id as text, so anything that shows this object through toString shows a
        // number.
        return String.valueOf(Id);
    }

    public static List<Activities> getActivityByUnitAndSession(int mUnit_id, int mSess_id, String COURSE_TYPE)
    {
        // The three parameters bind to the placeholders in order, and the rows come sorted by
        // activity_id ascending.
        return new Select().from(Activities.class)
                .where("unit_id = ? AND session_id = ? AND coure_type = ?", mUnit_id, mSess_id, COURSE_TYPE)
                .orderBy("activity_id ASC")
                .execute();
    }
}
