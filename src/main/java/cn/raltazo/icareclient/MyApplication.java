/*
 * Sets up process-wide services when the app starts and exposes them through static fields and
 * getters. attachBaseContext installs MultiDex before anything else runs. onCreate then sets the
 * HTTP API base, stores this instance, creates the shared Toast, opens the LiteOrm database, and
 * initializes Fresco and TCAgent. The static accessors depend on onCreate having already stored
 * singleInstance.
 */
package cn.raltazo.icareclient;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import cn.raltazo.icareclient.http.HttpAPI;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class MyApplication extends Application {
    /**
     * Shared database handle, assigned in onCreate and null before it.
     */
    public static DataBase liteOrmDb;

    public static Toast toast;
    private static SharedPreferences sharedPreferences;
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";

    File picture ;
    File share ;
    File avatar ;




    /**
     * Assigned in onCreate, so getSingleInstance returns null before then.
     */
    public static MyApplication singleInstance;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The system property icareclient.api.base points the app at another server, such as the
        // API stand-in on this machine.
        HttpAPI.setBASE(System.getProperty("icareclient.api.base", "http://service.example//api.php/Api/"));
        // Stored before the Toast and Fresco are created, which both receive it.
        singleInstance=this;
        toast=new Toast(singleInstance);
        liteOrmDb = LiteOrm.newCascadeInstance(this, "liteorm.db");
        Fresco.initialize(singleInstance);
        TCAgent.init(this);

    }
    public static MyApplication getSingleInstance(){
            return singleInstance;
    }
    public static SharedPreferences getSharedPreferences() {
        // The first call opens the private preferences file through singleInstance and later calls
        // reuse it, so this needs onCreate to have run.
        if(sharedPreferences==null)
            sharedPreferences=singleInstance.getSharedPreferences("httpcccaaaccchhheeeeeee",MODE_PRIVATE);
        return sharedPreferences;
    }
    /**
     * For a file, returns its length in bytes. For a directory, adds up the sizes of its children
     * recursively. For a missing path, prints a message and returns 0. Example: a folder with
     * files of 100 and 250 bytes and a subfolder holding a 50-byte file gives 400.
     */
    public static double getDirSize(File file) {
        double size=0;
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    size += getDirSize(f);
                }
            } else {// 如果是文件则直接返回其大小
                return file.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }
        return size;
    }
    /**
     * Process-wide bitmap slot: the getter returns null until the setter has stored a picture, and
     * each set replaces the previous one.
     */
    private static Bitmap mInsertPicture = null;
    public static Bitmap getmInsertPicture() {
        return mInsertPicture;
    }
    public static void setmInsertPicture(Bitmap mInsertPicture) {
        MyApplication.mInsertPicture = mInsertPicture;
    }
}
