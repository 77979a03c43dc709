/*
 * Lets a signed-in user pick or capture an image, pair it with a redirect URL, and upload both as
 * a multipart request. The chosen image comes back through onActivityResult, which re-encodes it
 * as a JPEG file and stores that file in imagePath. The submit handler checks the URL and
 * imagePath before it starts AddAdvertisementTask. The task reads imagePath and userType from the
 * activity, picks an endpoint by userType, and posts the user id, URL and file. On a reported
 * success, onPostExecute clears imagePath, hides the preview and empties the URL field, so the
 * next ad needs a fresh image.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddAdvertisement extends AppCompatActivity {

    Toolbar toolbar;
    TextView selectImageTv;
    EditText redirectUrlEt;
    ImageView adIv;
    Button addAdBtn;

    /**
     * Refreshed from redirectUrlEt on each tap of the add button.
     */
    String redirectUrl = "";

    /**
     * Reset to true on each submit tap; any failing check sets it to false.
     */
    Boolean isValid;
    ProgressDialog pd;

    /**
     * Records which picker option was last chosen in selectImage.
     */
    String userChoosenTask = "";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
     * (100) from a gallery result (101).
     */
    int REQUEST_CAMERA = 100;
    int REQUEST_GALLERY = 101;

    /**
     * Saved JPEG to upload. It is null until an image has been written, and it is reset to null by
     * a failed save or a successful upload; either reset blocks submitting.
     */
    File imagePath;
    /**
     * Read once in onCreate. The values "1" and "3" choose the upload endpoint in the task.
     */
    String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advertisement);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Advertisement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectImageTv = (TextView) findViewById(R.id.selectImageTv);
        redirectUrlEt = (EditText) findViewById(R.id.redirectUrlEt);
        adIv = (ImageView) findViewById(R.id.adIv);
        addAdBtn = (Button) findViewById(R.id.addAdBtn);

        userType = Config.getSharedPreferences(AddAdvertisement.this, "userType");

        selectImageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectImage();
            }
        });

        addAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and each failure overwrites message, so only the last
                // failing check is shown. For example, an empty URL with no image reports "Must
                // select advertisement".
                isValid = true;
                String message = "";
                redirectUrl = redirectUrlEt.getText().toString();


                String URL_PATTERN = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

                Pattern pattern = Pattern.compile(URL_PATTERN);
                Matcher matcher = pattern.matcher(redirectUrl);

                // Empty input is tested first so the message can tell a missing URL from a
                // malformed one.
                if (redirectUrl.equalsIgnoreCase("")) {

                    isValid = false;
                    message = "Must enter redirection url";
                } else if (!matcher.matches()) {
                    isValid = false;
                    message = "Must enter valid url";
                }
                // imagePath is non-null only after onActivityResult has written a JPEG, so this
                // also rejects an image whose save failed.
                if (imagePath == null) {

                    isValid = false;
                    message = "Must select advertisement";
                }

                if (isValid) {

                    if (Config.isConnectedToInternet(AddAdvertisement.this)) {

                        // The user id and URL arrive in the task as strings[0] and strings[1]. The
                        // image is read from imagePath instead of being passed in.
                        new AddAdvertisementTask().execute(Config.getSharedPreferences(AddAdvertisement.this, "userId"), redirectUrl);
                    } else {

                        Config.showAlertForInternet(AddAdvertisement.this);
                    }
                } else {

                    Config.showDialog(AddAdvertisement.this, message);
                }
            }
        });
    }

    private void selectImage() {

        // The listener matches items by their label text, so a renamed label must be changed in
        // both places.
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(AddAdvertisement.this);
        builder.setTitle("Add Photo!");
        // The dialog can't be cancelled from outside; "Cancel" dismisses it explicitly.
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {

                    userChoosenTask = "Camera";
                    cameraIntent();
                } else if (items[item].equals("Gallery")) {

                    userChoosenTask = "Gallery";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        // No output URI is set, so the camera returns only a small Bitmap in the result extras
        // under "data".
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        // The result of this chooser carries a content URI in getData(), which onActivityResult
        // decodes.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the previous preview and imagePath unchanged.
        if (resultCode == AddAdvertisement.this.RESULT_OK) {

            adIv.setVisibility(View.VISIBLE);
            Bitmap photo = null;

            if (requestCode == REQUEST_GALLERY) {

                if (data != null) {
                    try {


                        // An IOException while decoding is logged and leaves photo null, which the
                        // check below turns into an error dialog.
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                    } catch (IOException io) {

                        Log.e("In AddAdAct", "IO Excp Msg : " + io.getMessage());
                    }
                }

                adIv.setImageBitmap(photo);
                // This content-URI path is replaced at the save step below by the path of the
                // written JPEG, or by null when the image can't be decoded or written.
                imagePath = new File(data.getData().toString());
            } else if (requestCode == REQUEST_CAMERA) {

                photo = (Bitmap) data.getExtras().get("data");
                adIv.setImageBitmap(photo);
            }

            // An image that could not be decoded leaves nothing to save or upload.
            if (photo == null) {
                imagePath = null;
                adIv.setVisibility(View.GONE);
                Config.showDialog(AddAdvertisement.this, "Oops! Something went wrong!! Please try again...");
                return;
            }

            // Picked or captured image is re-saved as <userId>.jpg on external storage for upload
            String imageStoragePath = Environment.getExternalStorageDirectory() + "/TipSpinz/Dj Ad Images";
            File imageStorageDir = new File(imageStoragePath);
            if (!imageStorageDir.exists()) {

                // mkdirs also creates missing parent folders. Its result isn't checked, so a
                // failure only shows up as an exception when the file is created or opened.
                imageStorageDir.mkdirs();
            }

            try {

                String userId = Config.getSharedPreferences(AddAdvertisement.this, "userId");
                // The file is named after the user id, so each new pick overwrites the same file.
                imagePath = new File(imageStorageDir.toString() + File.separator + userId + ".jpg");
                if (!imagePath.exists()) {

                    imagePath.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                // Quality 100 is the highest JPEG setting, so the image is re-encoded at full
                // quality whatever its source format.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                bos.flush();
                // Closing the buffered stream also closes the wrapped FileOutputStream.
                bos.close();

                Log.e("In AddAdAct", "OnActResult In File(Ex-Storage) Path : " + imagePath.toString());
            } catch (FileNotFoundException fnfe) {

                Log.e("In AddAdAct", "Excp Error saving image file: " + fnfe.getMessage());
                imagePath = null;
            } catch (IOException ioe) {

                Log.e("In AddAdAct", "Excp Error saving image file: " + ioe.getMessage());
                imagePath = null;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the toolbar up arrow, acts as back.
        onBackPressed();
        return true;
    }

    /**
     * Uploads off the main thread. The non-cancelable progress dialog blocks input until
     * onPostExecute dismisses it.
     */
    class AddAdvertisementTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // pd is an activity field so onPostExecute can reach it to dismiss it.
            pd = new ProgressDialog(AddAdvertisement.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = "";
            Log.e("In AddAdvertisementTask", "In DoInBg Strings : " + imagePath.toString());
            try {

                String charset = "UTF-8";

                MultipartUtility multipart = null;

                // Only "1" and "3" get an endpoint. Any other value leaves multipart null, so the
                // next call throws; the catch below logs it and the response stays "".
                if (userType.equals("1")) {

                    multipart = new MultipartUtility("https://www.clubapp.example/app/api_test2/dj/dj_add_advertisement.php", charset);
                } else if (userType.equals("3")) {

                    multipart = new MultipartUtility("https://www.clubapp.example/app/api_test2/artist/artist_add_advertisement.php", charset);
                }


                multipart.addFormField("user_id", strings[0]);
                multipart.addFormField("url", strings[1]);
                multipart.addFilePart("image", imagePath);

                // finish completes the request and returns the reply lines, which are joined with
                // no separators.
                List<String> result = multipart.finish();
                System.out.println("SERVER REPLIED:");

                for (String line : result) {

                    response += line;
                }
            } catch (Exception e) {

                Log.e("In AddAdvertisementTask", "Exception" + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();
            try {

                // The reply must be JSON with an integer "success". 1 resets the form, 0 shows the
                // server's "msg", and other values do nothing. An empty or non-JSON reply throws
                // and is only logged, so no dialog appears.
                JSONObject jObj_Data = new JSONObject(s);
                int success = jObj_Data.getInt("success");

                if (success == 1) {

                    Config.showDialog(AddAdvertisement.this, "Advertisement has been added successfully");
                    imagePath = null;
                    adIv.setVisibility(View.GONE);
                    redirectUrlEt.setText("");
                } else if (success == 0) {

                    Config.showDialog(AddAdvertisement.this, jObj_Data.getString("msg"));
                }
            } catch (Exception e) {

                Log.e("JSON Exception", "AddAdvertisementTask Message : " + e.getMessage());
            }
        }
    }
}
