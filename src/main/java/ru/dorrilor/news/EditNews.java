/*
 * Lets a user edit an existing news item: it shows the item's text, edits its confirmation and
 * status, collects update comments with their visibility flags, attaches media, then saves locally
 * and uploads. The intent extras fill a JEditPackage in loadData, and the spinners and widgets are
 * filled from it once the views are bound. New media comes from camera, recorder or gallery apps
 * through startActivityForResult. onActivityResult copies or shrinks the result into the app's
 * /my_files/ cache and adds it to the gallery adapter. On save the widget values are written back
 * into the package, which is stored in the database and then sent to the server in an AsyncTask.
 */
package ru.dorrilor.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.database.Database;
import ru.dorrilor.jobjects.receivable.collections.JStatus;
import ru.dorrilor.jobjects.receivable.collections.JStatusList;
import ru.dorrilor.jobjects.transmittable.JEditPackage;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.tools.BitmapDecoder;

@EActivity(R.layout.edit_news_activity)
public class EditNews extends SherlockActivity implements View.OnClickListener{
    /**
     * Database taken from the application singleton when the activity is constructed.
     */
    Database database=MyApp.getInstance().getDatabase();
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to choose
     * how the returned media is stored and typed.
     */
    public final static int PHOTO_REQUEST_CODE = 0;
    public final static int VIDEO_REQUEST_CODE = 1;
    public final static int AUDIO_REQUEST_CODE = 2;
    public final static int GALLERY_AUDIO_REQUEST_CODE = 3;
    public final static int GALLERY_VIDEO_REQUEST_CODE = 4;
    public final static int GALLERY_PHOTO_REQUEST_CODE = 5;
    /**
     * Key in the activity-private preferences that controls whether video capture passes
     * EXTRA_OUTPUT. It is switched off after a camera app fails to honour it.
     */
    private static final String ALLOW_PUT_EXTRA_OUTPUT_KEY="allowPutExtraOutput";
    private static final String CAPTURED_PATH_KEY="path";
    /**
     * Timestamp pattern for generated file names: 15 characters of date and time joined by an
     * underscore, placed after a prefix such as photo_ or gallery_.
     */
    SimpleDateFormat yyyyMMdd_HHmmss=new SimpleDateFormat("yyyyMMdd_HHmmss",new Locale("ru"));
    Account account = MyApp.getInstance().getAccount();
    JEditPackage editPackage;
    /**
     * Target path of the capture in progress. It has to outlive the external camera or recorder
     * activity, which is why it is saved with the instance state.
     */
    String capturedFilePath;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The captured path and the media list are both saved, because the activity may be
        // recreated while the camera app is in front.
        outState.putString(CAPTURED_PATH_KEY, capturedFilePath);
        editPackage.setMedia(adapter.items);
        // The media list is serialized through the package into the "path,type;path,type" text
        // that readMedia parses back.
        outState.putString("media", editPackage.getMediaPaths());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after the views were bound, so addMedia can use the adapter created in afterviews.
        capturedFilePath = savedInstanceState.getString(CAPTURED_PATH_KEY);
        readMedia(savedInstanceState.getString("media"));
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Parses entries separated by ';', each holding a path and an integer media type separated by
     * ','. For example "a.jpg,2;b.3gp,1" adds an image and then a video. A null or empty string
     * adds nothing.
     */
    private void readMedia(String media) {
        if(media==null || media.equals("")) return;
        String[] entries = media.split(";");
        for (int i = 0; i < entries.length; i++) {
             String[] parts = entries[i].split(",");
             addMedia(parts[0], Integer.parseInt(parts[1]));
        }
    }
    
    @ViewById Spinner news_type;
    @ViewById Spinner category;
    @ViewById Spinner confirmed;
    @ViewById Spinner status;
    @ViewById CheckBox restricted;
    @ViewById CheckBox archive;
    @ViewById CheckBox com_all;
    @ViewById CheckBox com_exec;
    @ViewById CheckBox com_dep;
    @ViewById CheckBox com_author;
    @ViewById TextView title;
    @ViewById EditText my_comment;
    @ViewById TextView department;
    @ViewById TextView author;
    @ViewById TextView description;
    @ViewById TextView date;
    @ViewById Gallery gallery;
    /**
     * Thumbnail adapter behind the gallery. Its items list is what gets saved, uploaded and opened
     * on click.
     */
    ru.dorrilor.createmessage.MediaAdapter adapter;
    
    /**
     * Uses the gallery's current height for both thumbnail dimensions, so the size is 0 if the
     * gallery has not been laid out yet.
     */
    void addMedia(String filePath,int fileType){
        MediaItem media=new MediaItem(filePath, fileType, gallery.getHeight(), gallery.getHeight());
        adapter.add(media);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry, even though the comment field is editable.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @AfterViews
    public void afterviews(){
        // The listener is attached before fillUIFromMessage, so setting com_all there already
        // enables or disables the other visibility boxes.
        com_all.setOnCheckedChangeListener(on_com_all);
        gallery.setOnItemClickListener(galleryClick);
        gallery.setEmptyView(findViewById(R.id.empty_view));
        // The adapter must exist before any media is added, both from results and from restored
        // state.
        adapter = new ru.dorrilor.createmessage.MediaAdapter(this,new ArrayList<MediaItem>());
        gallery.setAdapter(adapter);
        findViewById(R.id.new_audio).setOnClickListener(this);
        findViewById(R.id.new_video).setOnClickListener(this);
        findViewById(R.id.new_photo).setOnClickListener(this);
        findViewById(R.id.from_gallery).setOnClickListener(this);
        // Order matters: loadData creates editPackage, and the spinner and field fill steps both
        // read it.
        loadData();
        loadSpinnersData();
        fillUIFromMessage();

    }
    private void loadData(){
        // A missing news_id is only logged; the package is then built with id 0.
        if(!getIntent().hasExtra("news_id")){
            Log.e("EditNews", "need extra news id");
        }
        int news_id = getIntent().getIntExtra("news_id", 0);
        editPackage=new JEditPackage(news_id);
        editPackage.author=getIntent().getStringExtra("author");
        editPackage.newsDate=getIntent().getStringExtra("date");
        editPackage.title=getIntent().getStringExtra("title");
        editPackage.text=getIntent().getStringExtra("text");
        editPackage.department=getIntent().getStringExtra("department");
        // Both numeric extras are turned into strings with defaults 0 and -1, so these fields are
        // never null after loadData.
        editPackage.assigned_status=getIntent().getIntExtra("assigned_status", 0)+"";
        editPackage.confirmed=getIntent().getIntExtra("confirmed", -1)+"";
    }
    
    /**
     * Spinner entry pairing a numeric code with a label. toString returns the label, so
     * ArrayAdapter shows only the text.
     */
    class KeyValue{
        int key;
        String value;
        public KeyValue(int key, String value) {
            this.key=key;
            this.value=value;
        }
        public String toString() {
            return value;
        }
    }
    private void loadSpinnersData() {
        // Confirmation can only be changed by admin or god accounts; for everyone else the spinner
        // stays disabled but still shows the current value.
        confirmed.setEnabled(false);
        if (account.isAdmin() || account.isGod())
            confirmed.setEnabled(true);
        List<KeyValue> conf=new ArrayList<KeyValue>();
        // Keys 0, 1 and 2 equal the list positions, and save sends the selected key.
        conf.add(new KeyValue(0, "не просмотрено"));
        conf.add(new KeyValue(1, "утверждено"));
        conf.add(new KeyValue(2, "не утверждено"));
        ArrayAdapter<KeyValue> confirmedAdapter = new ArrayAdapter<KeyValue>(
                this, android.R.layout.simple_spinner_item, conf);
        confirmedAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        confirmed.setAdapter(confirmedAdapter);
        if (editPackage.confirmed != null)
            confirmed.setSelection(editPackage.getConfirmedId());

        // Statuses come from the local database, not the server.
        JStatusList jStatusList = new JStatusList(account.getServerURL(), account.isUser());
		jStatusList.fillFromDb();
        ArrayAdapter<JStatus> statusAdapter = new ArrayAdapter<JStatus>(
                this, android.R.layout.simple_spinner_item, jStatusList.getItems());
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(statusAdapter);
        if (editPackage.assigned_status != null)
            status.setSelection(editPackage.getStatusId() - 1);
    }
    private void fillUIFromMessage() {
        // Title and text are rendered as HTML, while the other fields are shown as plain text.
        title.setText(Html.fromHtml(editPackage.title));
        description.setText(Html.fromHtml(editPackage.text));
        department.setText(editPackage.department);
        author.setText(editPackage.author);
        date.setText(editPackage.newsDate);
        my_comment.setText(editPackage.update_comments);
        com_all.setChecked(editPackage.updatecomment_visible_all);
        com_exec.setChecked(editPackage.updatecomment_visible_assigned_to_user);
        com_dep.setChecked(editPackage.updatecomment_visible_assigned_to);
        com_author.setChecked(editPackage.updatecomment_visible_user);
        restricted.setChecked(editPackage.restricted);
        archive.setChecked(editPackage.archive);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.edit_news_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without saving. The upload item goes through trySave's checks.
        // Handled items return true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.update_upload:
                trySave();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /**
     * The recorder gets no output location, so the path chosen here is only a base name without
     * extension. onActivityResult copies the recording there and copyFile appends the real
     * extension.
     */
    private void captureAudio() {
        if (!isIntentAvailable(getContext(),
                MediaStore.Audio.Media.RECORD_SOUND_ACTION)) {
            Log.e("RECORD_SOUND_ACTION",
                    "intent not available");
            // Shows a long toast when no recording app resolves the intent; nothing is launched.
            Toast.makeText(this, "Отсутствует диктофон", Toast.LENGTH_LONG)
                    .show();
        } else {
            String fileName = String.format("audio_%s",
                    yyyyMMdd_HHmmss.format(new Date()));
            File capturedFile = new File(CacheFiles.getDirectory("/my_files/"),
                    fileName);
            capturedFilePath = capturedFile.getAbsolutePath();
            Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            startActivityForResult(audio, AUDIO_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when a camera app resolved the intent and was started.
     */
    private boolean captureVideo() {
        boolean started=false;
        if (isIntentAvailable(getContext(),
                MediaStore.ACTION_VIDEO_CAPTURE)) {
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            String fileName = String.format("video_%s.3gp",
                    yyyyMMdd_HHmmss.format(new Date()));
            File capturedFile = new File(CacheFiles.getDirectory("/my_files/"),
                    fileName);
            capturedFilePath = capturedFile.getAbsolutePath();
            // The output file is requested only while the preference allows it; otherwise
            // findCorrectVideoPath takes the file from the returned data URI.
            if(allowPutExtraOutput())
                video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getVideoQuality());
            startActivityForResult(video, VIDEO_REQUEST_CODE);
            started=true;
        }
        return started;
    }

    /**
     * Defaults to true, so EXTRA_OUTPUT is used until deprecatePutExtraOutput writes false.
     */
    private boolean allowPutExtraOutput() {
        SharedPreferences pref=getPreferences(MODE_PRIVATE);
        return pref.getBoolean(ALLOW_PUT_EXTRA_OUTPUT_KEY, true);
    }
    /**
     * commit writes synchronously, so the flag is already stored before the exception in
     * findCorrectVideoPath is shown.
     */
    private void deprecatePutExtraOutput() {
        SharedPreferences pref=getPreferences(MODE_PRIVATE);
            pref.edit()
        .putBoolean(ALLOW_PUT_EXTRA_OUTPUT_KEY, false)
        .commit();
    }

    /**
     * Reads the quality as a string preference with default "1" and parses it; text that is not an
     * integer throws NumberFormatException.
     */
    private int getVideoQuality() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int i=Integer.parseInt(preferences.getString("capture_video_quality", "1"));
        Log.i("CreateMessage VideoQuality", "index="+i);
        return i;
    }

    /**
     * The camera writes straight to the given file. onActivityResult then shrinks that same file
     * and adds it as an image.
     */
    private boolean capturePhoto() {
        boolean started=false;
        if (isIntentAvailable(getContext(),
                MediaStore.ACTION_IMAGE_CAPTURE)) {
            String fileName = String.format("photo_%s.jpg",
                    yyyyMMdd_HHmmss.format(new Date()));
            File capturedFile = new File(CacheFiles.getDirectory("/my_files/"),
                    fileName);
            capturedFilePath = capturedFile.getAbsolutePath();
            Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            startActivityForResult(photo, PHOTO_REQUEST_CODE);
            started=true;
        }
        return started;
    }
    /**
     * True when at least one activity with the default category handles the action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Opens the tapped attachment in an external viewer, using the file URI and the item's MIME
     * type.
     */
    AdapterView.OnItemClickListener galleryClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            MediaItem mi = adapter.items.get(position);
            File f = new File(mi.getFilePath());
            Intent intent=new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), mi.getFileMimeType());
            startActivity(intent);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from copying, shrinking or resolving paths is caught here and shown in an
        // error dialog instead of closing the activity.
        try {
            Log.i("create message", "onActivityResult "+resultCode+" -1");
            // Cancelled or failed results are ignored, so nothing is added.
            if (resultCode == Activity.RESULT_OK) {
                // media types: 0 - audio, 1 - video, 2 - image
                switch (requestCode) {
                    case PHOTO_REQUEST_CODE:
                        // Shrinking happens before addMedia, so the thumbnail and the upload both
                        // use the reduced file.
                        shrinkBitmapIfNeed(capturedFilePath);
                        addMedia(capturedFilePath, 2);
                        break;
                    case VIDEO_REQUEST_CODE:
                        capturedFilePath = findCorrectVideoPath(data, capturedFilePath);
                        addMedia(capturedFilePath, 1);
                        break;
                    case AUDIO_REQUEST_CODE: {
                        // The recording is only available as a content URI, so it is copied into
                        // the cache path chosen in captureAudio.
                        Uri recordedAudio = data.getData();
                        capturedFilePath=copyFile(recordedAudio, capturedFilePath);
                        addMedia(capturedFilePath, 0);
                        break;
                    }
                    case GALLERY_AUDIO_REQUEST_CODE: {
                        // Gallery picks are copied into the app cache under a gallery_ name, so
                        // the attachment no longer depends on the original content URI.
                        String fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
                        String filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
                        filePath=copyFile(data.getData(), filePath);
                        addMedia(filePath, 0);
                        break;
                    }
                    case GALLERY_VIDEO_REQUEST_CODE: {
                        String fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
                        String filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
                        filePath=copyFile(data.getData(), filePath);
                        addMedia(filePath, 1);
                        break;
                    }
                    case GALLERY_PHOTO_REQUEST_CODE: {
                        String fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
                        String filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
                        filePath=copyFile(data.getData(), filePath);
                        shrinkBitmapIfNeed(filePath);
                        addMedia(filePath, 2);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            showError(ex.getMessage()+"\n"+ex.toString());
        }
    }
    /**
     * If the file exists at the requested path, the camera honoured EXTRA_OUTPUT and the path is
     * returned unchanged. Otherwise the video is copied from the returned data URI.
     */
    String findCorrectVideoPath(Intent data, String capturedVideoFilePath) throws Exception {
        if (!(new File(capturedVideoFilePath)).exists()) {
            Log.w("onActivityResult video", "capturedVideoFilePath File don't exist - not saved in capturedFilePath");
            try {
                Uri dataUri = data.getData();
                if(dataUri== null){
                    Log.w("onActivityResult video", "data.getData() is null");
                    // First failure with no URI: EXTRA_OUTPUT is disabled for later captures and
                    // the user is asked to retry. If it is already disabled, a different error
                    // asks the user to report the device details.
                    if(allowPutExtraOutput()){
                        this.deprecatePutExtraOutput();
                        Log.w("onActivityResult video", "deprecatePutExtraOutput");
                        throw new Exception("Камера не вернула видео файл. Попробуйте снова.\n" +
                        		"Конфигурация запуска камеры изменена. Ошибка больше повторяться не должна");
                    }
                    Log.e("onActivityResult video", "allowPutExtraOutput=false and data.getData()=null");
                    throw new Exception("Производитель данного устройства предоставил програмный интерфейс(API)" +
                        		"камеры не соответствующий документации Android. " +
                        		"Получить видео файл не удалось. Сообщите в поддержку(меню->о программе->поддержка) " +
                        		"о данной ситуации и предоставьте данные своего устройства(производитель,модель,версия операционной системы Android)");
                }
                // The .3gp suffix is removed, because copyFile appends the extension taken from
                // the source file's real path.
                capturedVideoFilePath=copyFile(dataUri, capturedVideoFilePath.replace(".3gp", ""));
            } catch (IOException ex) {
                Log.e("onActivityResult video", "copy video file throw ioexception\n"+ ex.toString());
                // IO failures are rethrown as a plain Exception with a user-facing message, so
                // onActivityResult's dialog shows it.
                throw new Exception("При получении видео файла произошел сбой\n" +
        		ex.toString());
            }

        } else {
            Log.i("onActivityResult video", "device camera app works as described in the documentation");
        }
        return capturedVideoFilePath;
    }
    /**
     * @return new file path
     */
    private String copyFile(Uri dataUri, String newFilePathWitoutExtension) throws FileNotFoundException, IOException{
        // Opens the source through the content resolver, so any readable content URI works.
        AssetFileDescriptor fileAsset = getContentResolver().openAssetFileDescriptor(dataUri, "r");
        FileInputStream fis = fileAsset.createInputStream();
        String fileName = getRealPathFromURI(dataUri);
        // The extension runs from the last dot of the MediaStore path. For example ".../rec.amr"
        // gives ".amr", producing base + ".amr". A path without a dot makes substring(-1) throw.
        String extension = fileName.substring(fileName.lastIndexOf("."));
        Log.w("CreateMessageActivity", "copyFile extension " + extension);
        String newFilePath = newFilePathWitoutExtension + extension;
        FileOutputStream fos = new FileOutputStream(new File(newFilePath));
        byte[] buf = new byte[1024];
        int len=0;
        // Copies in 1 KB chunks until read returns 0 or less.
        while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }
        fis.close();
        fos.close();
        Log.i("onActivityResult copy from uri", "file copied to newFilePath " + newFilePath);
        return newFilePath;
    }
    /**
     * Looks up the MediaStore DATA column of the URI's first row. getColumnIndexOrThrow throws if
     * the provider has no such column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Stops the action bar's busy indicator before the dialog, so an error does not leave it
     * spinning.
     */
    void showError(String message){
        setSupportProgressBarIndeterminateVisibility(false);
        showDialog("Ошибка", message);
    }
    void showDialog(String title, String message){
        setSupportProgressBarIndeterminateVisibility(false);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(message)
        .setTitle(title)
        .setPositiveButton("Ok", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs only when the application reports shrinking is needed. The decoded bitmap, limited by
     * 700 and 900, overwrites the same file as JPEG at quality 90.
     */
    private void shrinkBitmapIfNeed(String fileName) {
        if(MyApp.getInstance().needShrinkBitmap()){
            Bitmap bmp=BitmapDecoder.shrinkBitmap(fileName, 700, 900);
            try {
                FileOutputStream out = new FileOutputStream(fileName);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Сжать фото не удалось", Toast.LENGTH_SHORT).show() ;
                Log.e("shrinkBitmapIfNeed", e.toString());
            }
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_audio:
            captureAudio();
            break;
        case R.id.new_video: {
            captureVideo();
            break;
        }
        case R.id.new_photo: {
            capturePhoto();
            break;
        }
        case R.id.from_gallery:
            // Only the photo gallery pick is started from this screen.
            startPick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GALLERY_PHOTO_REQUEST_CODE);
            break;

        default:
            break;
        }
    }
    /**
     * Launches the pick only if some app handles ACTION_PICK for the given collection; otherwise
     * it shows a toast.
     */
    private void startPick(Uri data, int requestCode) {
        Intent intent=new Intent(Intent.ACTION_PICK, data);
        List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size()>0){
            startActivityForResult(intent, requestCode);
        }else{
            Log.e("startPick", "intent not available."+"requestCode="+requestCode);
            Toast.makeText(getApplicationContext(), "Отсутствует приложние для выбора медиа", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Collects soft warnings for no attachments and an empty comment. With any warning, saving
     * waits for the user to confirm; the other button just closes the dialog.
     */
    private void trySave(){
        String warning="";
        if(adapter.isEmpty()) warning+="- Отсутствуют прикрепленные медиафайлы\n";
        if(my_comment.getText().toString().equals("")) warning+="- Отсутствует комментарий\n";
        if(! warning.equals("")){
            warning="Произвести обновление?\n" +
            		"имеются следующие замечания:\n"+warning;
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage(warning)
            .setTitle("Предупреждение")
            .setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    save();
                }
            })
            .setNegativeButton("Исправить", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else save();
    } 
    private void save(){
        // An unchanged confirmation is sent as "-1" and a changed one as the new key. With
        // original "1", keeping 1 gives "-1", while choosing 2 gives "2".
        if(editPackage.confirmed.equals(((KeyValue) confirmed.getSelectedItem()).key+"")) editPackage.confirmed="-1";
        else editPackage.confirmed=((KeyValue) confirmed.getSelectedItem()).key+"";
        // When equals reports the same status, "0" is sent; otherwise the selected status id is
        // sent as text.
        if(editPackage.assigned_status.equals(((JStatus) status.getSelectedItem()).getId())) editPackage.assigned_status="0";
        else editPackage.assigned_status=((JStatus) status.getSelectedItem()).getId()+"";
        editPackage.archive=archive.isChecked();
        editPackage.restricted=restricted.isChecked();
        editPackage.update_comments=my_comment.getText().toString();
        editPackage.updatecomment_visible_all=com_all.isChecked();
        editPackage.updatecomment_visible_user=com_author.isChecked();
        editPackage.updatecomment_visible_assigned_to=com_dep.isChecked();
        editPackage.updatecomment_visible_assigned_to_user=com_exec.isChecked();
        editPackage.setMedia(adapter.items);
        // The edit is stored locally before the upload, so it remains in the database even if the
        // network step fails.
        editPackage.saveToDb();
        Toast.makeText(getContext(), "Сохранено", Toast.LENGTH_SHORT).show();
        
        // Uploads off the main thread behind a non-cancelable progress dialog. The result travels
        // back as an Exception or null.
        new AsyncTask<Void, Void, Exception>(){
            private ProgressDialog pd;
            // Created as a field initializer on the thread that builds the task, which is the UI
            // thread calling save, and then passed to fillDataFromServer.
            Handler handler =new Handler();
            @Override
            protected void onPreExecute() {
                pd=new ProgressDialog(EditNews.this);
                pd.setMessage("Выполняется обновление...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }
            @Override
            protected Exception doInBackground(Void... params) {
                try{
                    // Progress notifications are ignored; only the final error text matters.
                    Observer observer=new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {}
                    };
                    editPackage.fillDataFromServer(observer,handler);
                    // A non-null upload error text turns into an exception, so need_send stays set
                    // and the second save does not run.
                    if(editPackage.getUploadErrorsText() != null){
                        throw new Exception(editPackage.getUploadErrorsText());
                    }
                    // After a successful upload the package is stored again with need_send
                    // cleared.
                    editPackage.need_send=false;
                    editPackage.saveToDb();
                }catch(Exception e){
                    return e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Exception ex) {
                pd.dismiss();
                if (ex != null) {
                    showDialog("Произошла ошибка", ex.toString());
                } else {
                    // Returns RESULT_OK to the caller only after a successful upload; on error the
                    // screen stays open with a dialog.
                    EditNews.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }.execute();
    }
    
    /**
     * While "all" is checked, the three narrower visibility boxes are disabled but keep their
     * checked state, which save still reads.
     */
    android.widget.CompoundButton.OnCheckedChangeListener on_com_all=new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            com_author.setEnabled(!isChecked);
            com_dep.setEnabled(!isChecked);
            com_exec.setEnabled(!isChecked);
        }
    };
}
