/*
 * Runs a complaint screen with a category spinner, a text box held to 200 characters and three
 * image slots. Tapping a slot records the tap and opens a dialog where the user picks the gallery
 * or the camera. The chosen app's result comes back through onActivityResult, which uses the
 * request code to find the slot and where the image is: a content URI for the gallery, a thumbnail
 * extra for the camera. The counters bumped in clickButton decide whether the next slot gets its
 * add-image placeholder.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.FileNotFoundException;

import entity.BitmapUtil;

/**
 * 投诉建议的界面
 */
public class ComplainDummyActivity extends Activity {

    private Spinner  spinner;
    /**
     * Filled in initView with the strings of R.array.week, shown in the spinner through a custom
     * row layout and the platform's dropdown item.
     */
    private ArrayAdapter<String> adapter;
    private ImageView uploadimage1,uploadimage2,uploadimage3;
    /**
     * Count taps on slots 1 and 2. They are incremented before the dialog opens, so a dismissed
     * dialog still counts. onActivityResult shows the placeholder in the next slot only while the
     * count is at most 1. For example, picking twice for slot 1 makes count 2, so the second
     * result leaves slot 2 untouched.
     */
    private int count=0,count2=0;
    private int ss=1;
    private EditText contentComplain;
    /**
     * Each slot has a base request code for the gallery (CODE_GALLERY_REQUEST, CODE_CAMERA_REQUEST
     * or CODE_RESULT_REQUEST: 1, 3 or 5), and the camera adds 1.
     */
    private static final  int CODE_GALLERY_REQUEST=1;
    private static final  int CODE_CAMERA_REQUEST=3;
    private static final  int CODE_RESULT_REQUEST=5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_dummy);
        initView();

    }
    private void initView()
    {
        spinner = (Spinner) findViewById(R.id.spinnerComplainDummy);
        String[] week = getResources().getStringArray(R.array.week);
        adapter=new ArrayAdapter<String>(ComplainDummyActivity.this,R.layout.myspinnerrepairdummy,
                week);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        uploadimage1=(ImageView)findViewById(R.id.complainImage1);
        uploadimage2=(ImageView)findViewById(R.id.complainImage2);
        uploadimage3=(ImageView)findViewById(R.id.complainImage3);
        contentComplain=(EditText)findViewById(R.id.contentComplain);
        // Enforces the 200-character cap after each edit instead of filtering input beforehand.
        contentComplain.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)  {
                selectionStart = contentComplain.getSelectionStart();
                selectionEnd = contentComplain.getSelectionEnd();
                // limit the complaint text to 200 characters
                if (temp.length() > 200) {
                    // Removes the character just before the cursor. With 201 characters and the
                    // cursor at the end, this is delete(200, 201). Because the delete edits the
                    // same Editable, the watcher runs again, so longer overshoots are trimmed one
                    // character at a time until the length is 200.
                    s.delete(selectionStart -1, selectionEnd);

                }
            }
        });

    }

    /**
     * Handles clicks from the back button and the three image slots. The public View-taking
     * signature suits a layout onClick binding.
     */
    public void clickButton(View view)
    {
        switch (view.getId())
        {
            case R.id.backComplainDummy:
                Intent i = new Intent(ComplainDummyActivity.this, ServiceActivity.class);
                // CLEAR_TOP finishes any activities above an existing ServiceActivity in the task
                // instead of stacking a new copy on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.complainImage1:
                count++;
                chooseimage(CODE_GALLERY_REQUEST);
                break;
            case R.id.complainImage2:
                count2++;
                chooseimage(CODE_CAMERA_REQUEST);
                break;
            case R.id.complainImage3:
                // Slot 3 has no counter because no fourth slot follows it to be revealed.
                chooseimage(CODE_RESULT_REQUEST);
                break;


        }
    }

    /**
     * The id is the slot's base request code. The dialog's item index (0 for the album, 1 for the
     * camera) is added to it, so one base code yields two distinct codes per slot.
     */
    private void chooseimage(final int id) {

        AlertDialog.Builder builder=new AlertDialog.Builder(ComplainDummyActivity.this);
        builder.setTitle("请选择上传方式：");
        final String[] uploadWays={"本地相册","手机拍照"};
        builder.setItems(uploadWays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // request code is id + which: gallery uses id, camera uses id + 1
                switch (which){
                    case 0:
                        Intent  intentFromGallery=new Intent();

                        intentFromGallery.setType("image/*");
                        intentFromGallery.putExtra("outputX", 20);
                        intentFromGallery.putExtra("outputY", 20);

                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

                        startActivityForResult(intentFromGallery, id+which);
                        // Shows the request code that was used, for example "--4" for the camera
                        // on slot 2.
                        Toast.makeText(getApplicationContext(), "--" + (id + which), Toast.LENGTH_SHORT).show();

                        break;
                    case 1:
                        // Without an EXTRA_OUTPUT target, the capture app returns only a small
                        // Bitmap under the "data" extra. That is what the even-numbered cases
                        // read.
                        Intent intentFromCamera= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intentFromCamera, id+which);
                        Toast.makeText(getApplicationContext(),"--"+(id+which), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns on cancel before data is read, since a cancelled pick may carry no intent.
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
            return;
        } else {
            // Odd codes (1, 3, 5) decode a gallery URI. Even codes (2, 4, 6) take the camera
            // thumbnail. Codes 1 and 2 fill slot 1, codes 3 and 4 slot 2, and codes 5 and 6 slot
            // 3.
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    Uri uri=data.getData();
                    ContentResolver cr=this.getContentResolver();
                    try{
                        // Decodes the picked picture, sampled to the screen's width, into the first slot.
                        Bitmap bitmap1=BitmapUtil.decodeSampled(cr, uri, getResources().getDisplayMetrics().widthPixels);
                        uploadimage1.setImageBitmap(bitmap1);
                        // The placeholder appears only on the first pick into slot 1, so slot 2
                        // opens up once and is not reset later.
                        if (count <= 1) {
                            uploadimage2.setImageResource(R.drawable.addimage);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case CODE_GALLERY_REQUEST + 1:
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");


                    uploadimage1.setImageBitmap(thumbnail);

                    if (count <= 1) {
                        uploadimage2.setImageResource(R.drawable.addimage);
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    Uri uri2=data.getData();
                    ContentResolver cr2=this.getContentResolver();
                    try{
                        Bitmap bitmap2=BitmapUtil.decodeSampled(cr2, uri2, getResources().getDisplayMetrics().widthPixels);
                        uploadimage2.setImageBitmap(bitmap2);
                        if (count2 <= 1) {
                            uploadimage3.setImageResource(R.drawable.addimage);
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }


                    break;
                case CODE_CAMERA_REQUEST + 1:
                    Bitmap thumbnail2 = (Bitmap) data.getExtras().get("data");


                    uploadimage2.setImageBitmap(thumbnail2);

                    // Uses count2, which is set by taps on slot 2, so the placeholder in slot 3
                    // follows the same first-time rule.
                    if (count2 <= 1) {
                        uploadimage3.setImageResource(R.drawable.addimage);
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    Uri uri3=data.getData();
                    ContentResolver cr3=this.getContentResolver();
                    try{
                        Bitmap bitmap3=BitmapUtil.decodeSampled(cr3, uri3, getResources().getDisplayMetrics().widthPixels);
                        uploadimage3.setImageBitmap(bitmap3);

                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }


                    break;
                case CODE_RESULT_REQUEST + 1:
                    Bitmap thumbnail3 = (Bitmap) data.getExtras().get("data");
                    // Slot 3 is last, so no placeholder follows it.
                    uploadimage3.setImageBitmap(thumbnail3);


                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
