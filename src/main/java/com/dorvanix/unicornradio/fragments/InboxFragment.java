/*
 * Collects a listener's name, email and message, lets them attach one picture and record up to a
 * minute of voice, and uploads it all as one multipart post. Clicks go through onClick to
 * permission checks, which open the system image picker or start MediaRecorder. A picked image is
 * rotated from its EXIF tag on a background task and written to filePathForImageG; the recording
 * goes to filePathForAudioFileG. sendMessage adds those paths to the form map only when the files
 * exist, and MultiPostAsyncTask reports back through onPreExecute and onPostExecute. Recording and
 * playback disable each other's controls, and the retained instance keeps recorder, player and
 * paths across activity recreation while the Bundle restores the views.
 */
package com.dorvanix.unicornradio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.FacebookSdk;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.BitmapHelper;
import com.dorvanix.unicornradio.assets.MultiPostAsyncTask;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Receives click, recorder, Volley and MultiPostAsyncTask callbacks itself, so the upload result
 * reaches the same progress dialog and toast handling whichever callback delivers it.
 */
public class InboxFragment extends Fragment implements View.OnClickListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, Response.ErrorListener, Response.Listener<String>, Response.ProgressListener, MultiPostAsyncTask.MultiPostListener {

    /**
     * Both names embed the time this object was built, so every recording and every picked image
     * of one instance reuse one path and overwrite the earlier file; because the instance is
     * retained, the name also survives rotation.
     */
    final String AUDIO_FILE_NAME = "/" + System.currentTimeMillis() + "audiorecord.mp3";
    final String IMAGE_FILE_NAME = "/" + System.currentTimeMillis() + "tempImage.jpg";
    static final String PLAYING_KEY = "PLAYING_KEY";
    static final String RECORDING_KEY = "RECORDING_KEY";
    static final String PLAY_EXIST_KEY = "PLAY_EXIST_KEY";
    static final String NAME_KEY = "NAME_KEY";
    static final String EMAIL_KEY = "EMAIL_KEY";
    static final String MESSAGE_KEY = "MESSAGE_KEY";
    static final String IMAGE_KEY = "IMAGE_KEY";
    /**
     * startRecordTime holds System.nanoTime() while recording, but during playback it is reset to
     * 0 and counted up once a second by threadRunnable; endRecordTime is read only inside
     * stopRecording.
     */
    long startRecordTime, endRecordTime;

    /**
     * The no-argument Handler binds to the looper of the thread that built the fragment, which
     * lets the ticker thread post timeRunnable back to the thread that owns the views.
     */
    final Handler handler = new Handler();
    boolean isRecording = false;
    /**
     * Playback ticker thread, started in startPlaying and ended by the interrupt in stopPlaying.
     */
    Thread thread;
    /**
     * Codes 1 and 2 tag activity results and codes 3 and 4 tag permission requests;
     * onActivityResult and onRequestPermissionsResult branch on them.
     */
    static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 4;

    static final int SELECT_PHOTO = 1;
    Animation bliknAnimation;
    FrameLayout addImageFrameLayout, recordStopFrameLayout;
    ImageView attachImageView, recordImageView, imageView;
    TextView imageTextView, recordTextView, recordingTextView;
    Button sendButton, playStopButton;
    AlertHelper progressDialog;
    EditText messageEditText, emailEditText, nameEditText;
    MediaPlayer mediaPlayer;
    File cameraFile = null;
    /**
     * Destination of the rotated JPEG that FixImageAsyncTask writes; sendMessage uploads it and
     * the restore path reloads it after rotation.
     */
    String filePathForImageG = null;
    /**
     * Set just before every recording starts; read by playback, by upload, and for deletion when a
     * stop fails.
     */
    String filePathForAudioFileG = null;
    MediaRecorder mediaRecorder;
    /**
     * Camera output location; setPickerImage falls back to it when a result arrives without a data
     * URI.
     */
    private Uri uriFilePath;

    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the playback counter as minutes and seconds, for example 45 gives 00:45 and 75
            // gives 01:15 (75 - 60 = 15).
            if (startRecordTime < 60)
                recordingTextView.setText(String.format("00:%02d", startRecordTime));
            else
                recordingTextView.setText(String.format("01:%02d", startRecordTime - 60));
        }
    };
    Runnable threadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // isAlive() is always true for the running thread itself, so the loop ends only
                // when stopPlaying interrupts it and sleep throws InterruptedException into the
                // catch below.
                while (thread.isAlive()) {
                    Thread.sleep(1000);
                    // Incremented on the ticker thread and read on the UI thread when timeRunnable
                    // runs.
                    startRecordTime++;
                    handler.post(timeRunnable);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The blink runs on recordImageView while a recording is live; its listener hides the
        // elapsed-time label when a cycle starts and shows it again when the cycle ends.
        bliknAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        bliknAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                recordingTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordingTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Keeps this object, and with it the live MediaRecorder, MediaPlayer and file paths,
        // across activity recreation; only the views are rebuilt in onCreateView and refilled from
        // the Bundle.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends a recording or a playback that is still running.
        if (isRecording)
            stopRecording();
        if (mediaPlayer != null)
            stopPlaying();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and camera codes end in setPickerImage; cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == SELECT_PHOTO || requestCode == REQUEST_IMAGE_CAPTURE))
            setPickerImage(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.record_layout, null);
        initViews(view, savedInstanceState);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        nameEditText = view.findViewById(R.id.nameEditText);
        emailEditText = view.findViewById(R.id.emailEditText);
        messageEditText = view.findViewById(R.id.messageEditText);
        addImageFrameLayout = view.findViewById(R.id.addImageFrameLayout);
        attachImageView = view.findViewById(R.id.attachImageView);
        imageTextView = view.findViewById(R.id.imageTextView);
        recordStopFrameLayout = view.findViewById(R.id.recordStopButton);
        recordImageView = view.findViewById(R.id.recordImageView);
        recordTextView = view.findViewById(R.id.recordTextView);
        recordingTextView = view.findViewById(R.id.timeTextView);
        playStopButton = view.findViewById(R.id.playStopButton);
        sendButton = view.findViewById(R.id.sendButton);
        imageView = view.findViewById(R.id.imageView);

        FontHelper.applyRegularFontOnEditText(nameEditText);
        FontHelper.applyRegularFontOnEditText(emailEditText);
        FontHelper.applyRegularFontOnEditText(messageEditText);
        FontHelper.applyRegularFontOnTextView(imageTextView);
        FontHelper.applyRegularFontOnTextView(recordTextView);
        FontHelper.applyRegularFontOnTextView(playStopButton);
        FontHelper.applyRegularFontOnTextView(recordingTextView);
        FontHelper.applyRegularFontOnTextView(sendButton);

        // Light mode uses black text and light borders, dark mode white text and dark borders;
        // every themed view is set in both branches so none keeps a stale color.
        if (Desing.isLightMode()) {
            nameEditText.setTextColor(Color.BLACK);
            nameEditText.setHintTextColor(Color.BLACK);
            emailEditText.setTextColor(Color.BLACK);
            emailEditText.setHintTextColor(Color.BLACK);
            messageEditText.setTextColor(Color.BLACK);
            messageEditText.setHintTextColor(Color.BLACK);
            imageTextView.setTextColor(Color.BLACK);
            attachImageView.setImageResource(R.drawable.light_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_light);
            recordTextView.setTextColor(Color.BLACK);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_light);
            playStopButton.setTextColor(Color.BLACK);
            recordingTextView.setTextColor(Color.BLACK);
            sendButton.setTextColor(Color.BLACK);
            sendButton.setBackgroundResource(R.drawable.button_border_black);
        } else {
            nameEditText.setTextColor(Color.WHITE);
            nameEditText.setHintTextColor(Color.WHITE);
            emailEditText.setTextColor(Color.WHITE);
            emailEditText.setHintTextColor(Color.WHITE);
            messageEditText.setTextColor(Color.WHITE);
            messageEditText.setHintTextColor(Color.WHITE);
            imageTextView.setTextColor(Color.WHITE);
            attachImageView.setImageResource(R.drawable.dark_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_dark);
            recordTextView.setTextColor(Color.WHITE);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_dark);
            playStopButton.setTextColor(Color.WHITE);
            recordingTextView.setTextColor(Color.WHITE);
            sendButton.setTextColor(Color.WHITE);
            sendButton.setBackgroundResource(R.drawable.button_border_white);
        }

        // Tablets keep the layout's own background; other devices take background_color from
        // Desing.
        if (!Desing.isTabletDevice())
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        // Restored after all views are found, so every view the restore touches already exists.
        if (savedInstanceState != null)
            resotreInstanceState(savedInstanceState);

        addImageFrameLayout.setOnClickListener(this);
        recordStopFrameLayout.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // On Android 12 and above the image and record buttons are hidden, so only text can be
        // sent from this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            addImageFrameLayout.setVisibility(View.GONE);
            recordStopFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(NAME_KEY, nameEditText.getText().toString());
        savedInstanceState.putString(EMAIL_KEY, emailEditText.getText().toString());
        savedInstanceState.putString(MESSAGE_KEY, messageEditText.getText().toString());
        // isShown() is true only when the image view and all its ancestors are visible, which here
        // stands for an attached picture.
        savedInstanceState.putBoolean(IMAGE_KEY, imageView.isShown());
        // A live recording wins: PLAYING_KEY is written false whenever RECORDING_KEY is true,
        // because the two cannot run at once.
        if (isRecording) {
            savedInstanceState.putBoolean(RECORDING_KEY, true);
            savedInstanceState.putBoolean(PLAYING_KEY, false);
        } else {
            savedInstanceState.putBoolean(RECORDING_KEY, false);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                savedInstanceState.putBoolean(PLAYING_KEY, true);
            } else
                savedInstanceState.putBoolean(PLAYING_KEY, false);
        }
    }

    void resotreInstanceState(Bundle savedInstanceState) {
        nameEditText.setText(savedInstanceState.getString(NAME_KEY, ""));
        emailEditText.setText(savedInstanceState.getString(EMAIL_KEY, ""));
        messageEditText.setText(savedInstanceState.getString(MESSAGE_KEY));
        // The recorder itself lives on in the retained instance, so this branch only reapplies the
        // recording UI: stop label, blink, hidden play button and locked controls.
        if (savedInstanceState.getBoolean(RECORDING_KEY, false)) {
            recordTextView.setText(R.string.stop);
            recordImageView.startAnimation(bliknAnimation);
            playStopButton.setVisibility(View.INVISIBLE);
            recordingTextView.setVisibility(View.INVISIBLE);
            disableOnRecord(true);
        } else {
            if (savedInstanceState.getBoolean(PLAYING_KEY, false)) {
                disableOnPlay(true);
                playStopButton.setText(R.string.stop);
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);
            } else {
                disableOnPlay(false);
                playStopButton.setText(R.string.play);
                recordingTextView.setText("00:00");
            }
            // PLAY_EXIST_KEY decides whether the play button and time label show; when the key is
            // absent it defaults to false and both stay hidden.
            if (savedInstanceState.getBoolean(PLAY_EXIST_KEY, false)) {
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);
            } else {
                recordingTextView.setVisibility(View.INVISIBLE);
                playStopButton.setVisibility(View.INVISIBLE);
            }
        }
        if (savedInstanceState.getBoolean(IMAGE_KEY, false)) {
            imageView.setVisibility(View.VISIBLE);
            imageTextView.setText(R.string.remove_image);
            // Waits 500 ms so the image view has been laid out with a real width and height before
            // a bitmap sampled to that size is decoded from the retained filePathForImageG.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (filePathForImageG != null) {
                        imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromResource(filePathForImageG, imageView.getWidth(), imageView.getHeight()));
                    }
                }
            }, 500);
        } else {
            imageView.setVisibility(View.GONE);
            imageTextView.setText(R.string.add_image);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each of the four buttons by view id; the image button goes through the storage
        // permission check first.
        switch (v.getId()) {
            case R.id.playStopButton:
                playStopAction();
                break;
            case R.id.sendButton:
                sendInboxMessageToServer();
                break;
            case R.id.recordStopButton:
                recordStopAction();
                break;
            case R.id.addImageFrameLayout:
                checkForStoragePermission();
                break;
        }
    }

    /**
     * Toggles the attachment: if a picture is shown it is removed and its file deleted, otherwise
     * the system picker opens.
     */
    public void displayChooseImageDialog() {
        // Uses a "my" folder under the public Documents directory; mkdirs returns false when the
        // folder already exists, which is ignored.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "my");
        directory.mkdirs();
        filePathForImageG = directory.getAbsolutePath() + IMAGE_FILE_NAME;
        if (imageView.isShown()) {
            imageView.setVisibility(View.GONE);
            File file = new File(filePathForImageG);
            if (file.exists()) {
                file.delete();
            }
            imageTextView.setText(R.string.add_image);
        } else {
            // The picked image comes back in onActivityResult under SELECT_PHOTO.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    private void opencamera() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (filePathForImageG != null) {
                uriFilePath = Uri.fromFile(new File(filePathForImageG));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath);
                startActivityForResult(intent, SELECT_PHOTO);
            }
        }
    }

    /**
     * Copies the content behind a URI into the app's files directory under its display name and
     * returns the new path, or null if the copy fails.
     */
    private String copyFileToInternalStorage(Uri uri, String newDirName) {
        Activity activity = getActivity();
        Cursor returnCursor = activity.getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        }, null, null, null);

        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and read the
         * display name and size.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = (returnCursor.getString(nameIndex));
        if (name != null) {
            // Keeps only the last path segment of the display name, so a name like a/b.jpg is
            // saved as b.jpg inside the target folder.
            name = new File(name).getName();
        }
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();
        File output;
        // An empty folder name copies into the files directory itself; any other name, such as
        // text, copies into files/text, creating that folder on first use.
        if (!newDirName.equals("")) {
            File dir = new File(activity.getFilesDir() + "/" + newDirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            output = new File(activity.getFilesDir() + "/" + newDirName + "/" + name);
        } else {
            output = new File(activity.getFilesDir() + "/" + name);
        }
        // Streams in 1 KB chunks; try-with-resources closes both streams, and any failure is
        // logged and turned into a null return.
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(output)) {
            int read = 0;
            int bufferSize = 1024;
            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
            return null;
        }
        return output.getPath();
    }

    public void setPickerImage(Intent data) {
        // A picker result carries the image URI in its data.
        if (data != null && data.getData() != null) {
            final Uri imageUri = data.getData();
            imageView.setVisibility(View.VISIBLE);
            // Waits a second after making the view visible so it is measured; its width and height
            // then travel as boxed Integers in the task's Object parameters.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FixImageAsyncTask().execute(imageUri, imageView.getWidth(), imageView.getHeight());
                }
            }, 1000);
        } else if (uriFilePath != null) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Uri tempUri = getImageUri(FacebookSdk.getApplicationContext(), bitmap);
            imageView.setVisibility(View.VISIBLE);
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FixImageAsyncTask().execute(tempUri, imageView.getWidth(), imageView.getHeight());
                }
            }, 1000);
        }
    }

    /**
     * insertImage adds the bitmap to the shared media store under the title "Title" and returns
     * the new entry's URI as a string, which is parsed back into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * isRecording picks the action: start behind a permission check, or stop.
     */
    public void recordStopAction() {
        if (!isRecording)
            checkForRecordPermission();
        else
            stopRecording();
    }

    /**
     * mediaPlayer is non-null only while playback runs, because stopPlaying and a failed
     * startPlaying both set it back to null.
     */
    public void playStopAction() {
        if (mediaPlayer == null)
            startPlaying();
        else
            stopPlaying();
    }

    public void sendInboxMessageToServer() {
        // Blocks sending only when name and email are both blank; a name with a blank email passes
        // here but fails the email pattern below, so an email is always required and a name is
        // not.
        if (nameEditText.getText().toString().trim().isEmpty() && emailEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_email_miss, Toast.LENGTH_LONG).show();
        } else if (messageEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.no_inbox_input, Toast.LENGTH_LONG).show();
        } else if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(emailEditText.getText().toString().trim()).matches()) {
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
        } else {
            sendMessage();
        }
    }

    private void sendMessage() {
        // Text fields are trimmed before sending, so surrounding spaces never reach the server.
        Map<String, String> textParams = new HashMap<>();
        textParams.put("name", nameEditText.getText().toString().trim());
        textParams.put("listener_email", emailEditText.getText().toString().trim());
        textParams.put("message", messageEditText.getText().toString().trim());
        textParams.put("user_id", getString(R.string.username));
        // The target address travels inside the same map as the form fields, built from
        // ServerUtilities.HOST.
        textParams.put("url", String.format("https://%s.radioapp.example/account/process-inbox.php", ServerUtilities.HOST));

        // Attachments are added as file paths, and only if the file exists, so a recording deleted
        // after a failed stop or a removed picture is not sent.
        if (filePathForAudioFileG != null) {
            File audio = new File(filePathForAudioFileG);
            if (audio.exists()) {
                textParams.put("audio", audio.getPath());
            }
        }

        if (filePathForImageG != null) {
            File image = new File(filePathForImageG);
            if (image.exists()) {
                textParams.put("image_upload", image.getPath());
            }
        }

        // This fragment is the listener, so progress and result arrive in onPreExecute and
        // onPostExecute below.
        new MultiPostAsyncTask(this).execute(textParams);
    }

    /**
     * Recording needs the microphone and both storage permissions; only when all three are granted
     * is the audio path built and recording started.
     */
    public void checkForRecordPermission() {
        int permissionCheckRecord = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int permissionCheckSDcard = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckReadSDcard = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((permissionCheckRecord != PackageManager.PERMISSION_GRANTED || permissionCheckSDcard != PackageManager.PERMISSION_GRANTED || permissionCheckReadSDcard != PackageManager.PERMISSION_GRANTED)) {
                // When a rationale is due for all three permissions, a dialog points to the app
                // settings; in every other case the system request dialog is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Log.d("", "");
                    displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "my");
                directory.mkdirs();
                filePathForAudioFileG = directory.getAbsolutePath() + AUDIO_FILE_NAME;
                startRecording();
            }
        } else {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "my");
            directory.mkdirs();
            filePathForAudioFileG = directory.getAbsolutePath() + AUDIO_FILE_NAME;
            startRecording();
        }
    }

    /**
     * The image flow asks for both storage permissions plus the camera, with the same rationale
     * and request logic as recording; once granted it opens displayChooseImageDialog.
     */
    public void checkForStoragePermission() {
        int permissionCheckSDcard = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckReadSDcard = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int camerPremission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((permissionCheckSDcard != PackageManager.PERMISSION_GRANTED || permissionCheckReadSDcard != PackageManager.PERMISSION_GRANTED || camerPremission != PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_STORAGE);
                }
            } else {
                displayChooseImageDialog();
            }
        } else {
            displayChooseImageDialog();
        }
    }

    /**
     * Offers to open this app's system details page so denied permissions can be switched on
     * there; cancel just closes the dialog.
     */
    public void displayAlertMessage(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent launchIntent = new Intent();
                        launchIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: scheme with this app's package name selects its own details
                        // page; the flags open it in a new task that stays out of history and
                        // recents.
                        launchIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(launchIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only the first result is checked: RECORD_AUDIO for the recording request and
        // WRITE_EXTERNAL_STORAGE for the image request.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "my");
                    directory.mkdirs();
                    filePathForAudioFileG = directory.getAbsolutePath() + AUDIO_FILE_NAME;
                    startRecording();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    displayChooseImageDialog();
                }
                return;
            }
        }
    }

    public void startRecording() {
        // Stops the radio service, the podcast service and the playlist player, so no other
        // playback from the app runs while the microphone records.
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        getActivity().stopService(new Intent(getActivity(), PodcastService.class));
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        playStopButton.setVisibility(View.INVISIBLE);
        mediaRecorder = new MediaRecorder();

        // MediaRecorder's order matters: the audio source must be set before the output format,
        // the encoder after the format, and prepare only after all of them.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filePathForAudioFileG);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 60 * 1000 ms is a 60 second cap; reaching it calls onInfo, which stops the recording.
        mediaRecorder.setMaxDuration(60 * 1000);
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();
        isRecording = true;
        recordTextView.setText(R.string.stop);
        recordImageView.startAnimation(bliknAnimation);
        // nanoTime is taken once the recorder is running, so the length shown at stop covers only
        // actual recording.
        startRecordTime = System.nanoTime();
        disableOnRecord(true);
    }

    public void stopRecording() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            playStopButton.setVisibility(View.VISIBLE);
            playStopButton.setText(R.string.play);
            recordTextView.setText(R.string.record);
            recordImageView.clearAnimation();
            endRecordTime = System.nanoTime();
            // Nanoseconds divided by 10^9 give whole seconds: 7.9 s becomes 7 and shows as 00:07,
            // 42 s shows as 00:42, and 60 s or more shows as 01:00.
            long delta = (endRecordTime - startRecordTime) / 1000000000;
            if (delta < 10) {
                recordingTextView.setText(String.format("00:0%d", delta));
            } else if (delta >= 10 && delta < 60) {
                recordingTextView.setText(String.format("00:%d", delta));
            } else {
                recordingTextView.setText("01:00");
            }
            Toast.makeText(getActivity(), R.string.message_recorded, Toast.LENGTH_LONG).show();
            disableOnRecord(false);
        } catch (Exception e) {
            e.printStackTrace();
            // stop() throws when nothing was recorded yet; the recorder is still released and the
            // empty file dropped.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
                // The file is deleted only when the recorder was still set, which is when stop()
                // itself threw, so a file with no usable audio is not kept or uploaded.
                new File(filePathForAudioFileG).delete();
            }
            isRecording = false;
            recordTextView.setText(R.string.record);
            recordImageView.clearAnimation();
            disableOnRecord(false);
        }
    }

    void startPlaying() {
        // Like recording, playback first stops the app's other audio sources.
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        getActivity().stopService(new Intent(getActivity(), PodcastService.class));
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        mediaPlayer = new MediaPlayer();
        try {
            // End of the clip and a playback error both run stopPlaying, which resets the button
            // and ends the ticker.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false lets the player also call the completion listener; the
                    // repeated stopPlaying finds mediaPlayer null and its outer catch makes it a
                    // no-op.
                    stopPlaying();
                    return false;
                }
            });
            // The stream type is set before setDataSource and prepare, because a player's audio
            // stream must be chosen before it is prepared.
            DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePathForAudioFileG);
            // prepare() is synchronous, which suits a local file; an IOException releases the
            // player and leaves mediaPlayer null so the button starts playback again.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playStopButton.setText(R.string.stop);
            recordingTextView.setText("00:00");
            recordingTextView.setVisibility(View.VISIBLE);
            // The ticker advances the counter once a second; startRecordTime is zeroed right after
            // the thread starts, within its first one-second sleep, so the first tick shows 00:01.
            thread = new Thread(threadRunnable);
            thread.start();
            handler.post(timeRunnable);
            startRecordTime = 0;
            disableOnPlay(true);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The outer catch swallows any failure, so calling this when nothing plays, or twice in a row,
     * leaves the screen as it is.
     */
    public void stopPlaying() {
        try {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop() throws in the error state; the player is released all the same.
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playStopButton.setText(R.string.play);
            handler.removeCallbacks(timeRunnable);
            // The interrupt wakes the ticker from sleep and ends its loop; removing callbacks
            // first drops any time update still queued.
            thread.interrupt();
            disableOnPlay(false);
        } catch (Exception e) {
        }
    }

    /**
     * While recording, the image, play and send buttons are locked so neither the recorded file
     * nor the attachment changes mid-take; false unlocks them.
     */
    void disableOnRecord(boolean val) {
        addImageFrameLayout.setEnabled(!val);
        addImageFrameLayout.setClickable(!val);
        playStopButton.setEnabled(!val);
        playStopButton.setClickable(!val);
        sendButton.setEnabled(!val);
        sendButton.setClickable(!val);
    }

    /**
     * While playing, only the record button is locked, so the file being played cannot be
     * overwritten.
     */
    void disableOnPlay(boolean val) {
        recordStopFrameLayout.setEnabled(!val);
        recordStopFrameLayout.setClickable(!val);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the maximum-duration notice is handled; it shows the limit toast and stops as if
        // the user had pressed stop.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Toast.makeText(getActivity(), R.string.record_limit, Toast.LENGTH_LONG).show();
            stopRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Volley failure path: dismisses the dialog and reports the failure.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        closeProgressDialog();
        Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Volley success path: confirms, dismisses the dialog and pops this screen off the back stack.
     */
    @Override
    public void onResponse(String response) {
        Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
        closeProgressDialog();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        // Percent by integer division: 3,000 of 10,000 bytes gives 30 and passes the
        // multiple-of-ten filter, 3,500 gives 35 and is skipped, and 3,099 truncates to 30.
        long progress = (transferredBytes * 100 / totalSize);
        if (progress >= 0 && progress <= 100 && progress % 10 == 0) {
            updateProgressDialog((int) progress);
        }
    }

    void updateProgressDialog(int progress) {
    }

    /**
     * Creates the dialog only if none is showing, so a repeated start cannot stack two; it is not
     * cancelable, so it stays until a result closes it.
     */
    void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_buffer, getActivity()));
            progressDialog.setTitleText(getString(R.string.sending_inbox));
            progressDialog.setFontStyle(FontHelper.getRegularType());
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Clearing the field lets the next send build a fresh dialog.
     */
    void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs when the upload begins and shows the progress dialog.
     */
    @Override
    public void onPreExecute() {
        startProgressDialog();
    }

    @Override
    public void onPostExecute(String response) {
        // The upload can finish after the fragment is detached, when getActivity() would be null,
        // so the result is dropped then.
        if (!isAdded())
            return;
        closeProgressDialog();
        // A null response means the upload failed; any other value counts as sent and closes the
        // screen.
        if (response == null) {
            Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void deleteTempFiles() {
        File audioFile = new File(filePathForAudioFileG);
        File imageFile = new File(filePathForImageG);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        if (imageFile.exists()) {
            imageFile.delete();
        }
        Log.d("", "");
    }

    boolean isFileExist(String path) {
        File audio = new File(filePathForAudioFileG);
        return audio.exists();
    }

    public String convertFileToString(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            byte[] bytes = new byte[8 * 1024];
            int bytesRead;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((bytesRead = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, bytesRead);
            }
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rotates or mirrors a chosen image according to its EXIF orientation, saves it as JPEG at
     * filePathForImageG, and shows it; params are the image URI, the target width and the target
     * height.
     */
    private class FixImageAsyncTask extends AsyncTask<Object, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            FileOutputStream fileOut = null;
            Uri imageUri = (Uri) params[0];

            final Matrix matrix = new Matrix();
            try {
                // ExifInterface needs a file path here, so the image is first copied into
                // files/text; a failed copy yields null and the constructor's exception lands in
                // the catch below.
                ExifInterface exif = new ExifInterface(copyFileToInternalStorage(imageUri, "text"));
                // Each EXIF orientation maps to the transform that makes the image upright; for
                // example ROTATE_90 on a 4000x3000 photo yields a 3000x4000 bitmap, and
                // FLIP_HORIZONTAL mirrors left to right with scale -1, 1.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.setRotate(0);
                        matrix.postScale(1, 1);
                        break;
                }
                // Marks the internal copy as already upright after the matrix is chosen.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();

                fileOut = new FileOutputStream(filePathForImageG);
                // The bitmap is decoded from the original URI, not the copy, sampled down toward
                // the view's measured width and height.
                Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromInputStream(imageUri, (int) params[1], (int) params[2], getActivity());
                // createBitmap applies the matrix to the whole bitmap with filtering on, so
                // rotated or mirrored pixels are smoothed.
                final Bitmap newbit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // Quality 100 is the JPEG maximum; this file is what sendMessage uploads as
                // image_upload.
                newbit.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                return newbit;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output stream is closed whether the write succeeded or failed.
                try {
                    if (fileOut != null)
                        fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the image and its label as they were; a bitmap is shown and the
            // label offers removal.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                imageTextView.setText(R.string.remove_image);
            }
        }
    }
}
