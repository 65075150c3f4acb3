/*
 * Lets the signed-in user change their display name and avatar, starting from the values in the
 * UserData preferences. onCreate fills the name field and loads the server avatar. ChangePicture
 * opens a source dialog, and the camera or gallery result arrives in onActivityResult. That method
 * rotates the image by its EXIF orientation, rounds it, shows it and records its file path in
 * tempPath. SaveProfile then sends the split name through API_Player, stores the new name locally,
 * uploads the file at tempPath if one was chosen, and closes the screen.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.RoundImage;

import java.io.File;
import java.net.URL;

public class activity_EditProfile extends Activity {
    /**
     * File path of the newly chosen picture. The empty string means none has been chosen, and both
     * the avatar loader and SaveProfile check for that before acting.
     */
    String tempPath = "";
    /**
     * The private UserData preferences, read here for UserName, UserID and UserToken.
     */
    SharedPreferences settings;
    EditText nameEdt;
    ImageView userImg;
    Bitmap newPic;
    Boolean picChanged;

    API_Player aPlayer = new API_Player();
 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__edit_profile);
		nameEdt = (EditText) findViewById(R.id.editProfilename_txt);
		userImg = (ImageView) findViewById(R.id.editProfile_img);
		
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        try {
        	// Get User Name and Picture:
            nameEdt.setText(settings.getString("UserName", null));
            
            // The avatar URL is built from the stored UserID. A malformed URL would throw into the
            // catch below, leaving the name filled in but no image loaded.
            URL url = new URL("http://api.trivia.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
            
            // The avatar is fetched at width 150 off the UI thread. It is shown once loaded, unless
            // a new picture has been picked by then.
            ImageLoader.getInstance().loadImage(url.toString(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (tempPath.length() == 0) {
                        Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                        userImg.setImageDrawable(new RoundImage(bitmap));
                    }
                }
            });
        } catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	
	//*** FINISH Activity ***\\
	public void FinishActivity (View view) {
		this.finish();
	}
	
	
	//*** SAVE UserName and Picture ***\\
	public void SaveProfile (View view) {
		String fullname = nameEdt.getText().toString().trim();
		// The last word becomes the last name, and all earlier words, rejoined with single spaces,
		// become the first name. For "  Ana  Maria Lopez " the words are Ana, Maria and Lopez,
		// giving fnm "Ana Maria" and lnm "Lopez". A single word "Ana" gives fnm "" and lnm "Ana".
		String[] name = fullname.trim().replaceAll("\\s+"," ").split(" ");
		String firstName = "";
		for (int i = 0; i < name.length - 1; i++) {
			firstName += name[i] + " ";
		}
		String fnm = firstName.trim();
		String lnm = name[name.length - 1];	
		
		// An empty field splits into one empty word, so both parts are empty and no request is
		// sent.
		if ((fnm.length() == 0) && (lnm.length() == 0))
		{
			// User did not give enough parameters so no changes to be made.
		}
		else {
			aPlayer.Item_PUT(settings.getString("UserToken", null),getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM),
        			settings.getString("UserID", null), fnm, lnm); 
	        // The server gets the split names, but the local UserName keeps the trimmed field text
	        // as typed, inner runs of spaces included.
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("UserName",nameEdt.getText().toString().trim() );
	        editor.apply();
		}
		
		// Uploads only when a picture was chosen, and the upload reads the file at tempPath rather
		// than the bitmap on screen.
		if (tempPath.length() != 0)
		{
			System.gc();
			 aPlayer.Image_POST(settings.getString("UserToken", null), getResources().getString(R.string.API_Player) + getResources().getString(R.string.IMAGE), tempPath);
		}
		
			
			
		
		this.finish();
	}
	
	
	//*** Change UserName implementation ***\\
	public void ChangeName (View view) {
		
	}
	
	
	//*** Change Picture implementation ***\\
	public void ChangePicture (View view) {
		this.selectImage();
	}
	
	
	/**
	 * Handles the two requests started by selectImage. Code 222 is a gallery pick, whose content
	 * URI getPath resolves to a file path. Code 111 is a camera shot, which the camera wrote to
	 * intuitopic.jpg in external storage. Results other than RESULT_OK, such as a cancelled
	 * picker, are ignored and leave the current avatar and tempPath unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    if (resultCode == RESULT_OK)
	    {
	        if (requestCode == 222)
	        {
	            Uri selectedImageUri = data.getData();
	            try
	            {
	                tempPath = getPath(selectedImageUri, activity_EditProfile.this);
                    newPic = BitmapFactory.decodeFile(tempPath);

                    try{
                        ExifInterface ei;
                        ei = new ExifInterface(tempPath);

                        // Orientation values 6, 3 and 8 are the EXIF codes for a picture stored
                        // turned by 90, 180 and 270 degrees, so rotating by that amount shows it
                        // upright. Any other value leaves the matrix as identity. If the EXIF read
                        // fails, the inner catch keeps the decoded bitmap unrotated.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        Matrix matrix = new Matrix();
                        if (orientation == 6) {
                            matrix.postRotate(90);
                        }
                        else if (orientation == 3) {
                            matrix.postRotate(180);
                        }
                        else if (orientation == 8) {
                            matrix.postRotate(270);
                        }

                        newPic = Bitmap.createBitmap(newPic, 0, 0, newPic.getWidth(), newPic.getHeight(), matrix, true);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    // newPic is recycled only after GetCroppedImage has used it, and the round
                    // drawable is built from the cropped result.
                    Bitmap bitmap = RoundImage.GetCroppedImage(newPic);
                    newPic.recycle();


                    userImg.setImageDrawable(new RoundImage(bitmap));
                    picChanged = true;
	            } catch (Exception e) {
	                // A picture whose file path cannot be read is not taken, and nothing is uploaded.
	                tempPath = "";
	                e.printStackTrace();
	            }
	        }
	 
	        else if (requestCode == 111)
	        {
	            // Scans the top of external storage for the file named in the camera intent's
	            // EXTRA_OUTPUT. If no entry matches, f stays the directory itself.
	            File f = new File(Environment.getExternalStorageDirectory().toString());
	            for (File file : f.listFiles())
	            {
	                if (file.getName().equals("intuitopic.jpg"))
	                {
	                    f = file;
	                    break;
	                }
	                
	            }
	 
	            try
	            {
	                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
	                tempPath = f.getPath();
                    newPic = BitmapFactory.decodeFile(tempPath);

                    try{
                        ExifInterface ei;
                        ei = new ExifInterface(tempPath);

                        // Same EXIF rotation as the gallery branch: 6, 3 and 8 map to 90, 180 and
                        // 270 degrees.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        Matrix matrix = new Matrix();
                        if (orientation == 6) {
                            matrix.postRotate(90);
                        }
                        else if (orientation == 3) {
                            matrix.postRotate(180);
                        }
                        else if (orientation == 8) {
                            matrix.postRotate(270);
                        }

                        newPic = Bitmap.createBitmap(newPic, 0, 0, newPic.getWidth(), newPic.getHeight(), matrix, true);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = RoundImage.GetCroppedImage(newPic);
                    newPic.recycle();


                    userImg.setImageDrawable(new RoundImage(bitmap));
                    picChanged = true;
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	/**
	 * Resolves a content URI to a filesystem path by querying its MediaStore DATA column and
	 * reading the first row. managedQuery lets the activity manage the cursor's lifecycle. A URI
	 * without that column throws from getColumnIndexOrThrow, and the gallery branch's catch then
	 * clears tempPath.
	 */
	public String getPath(Uri uri, Activity activity) {
	    String[] projection = { MediaStore.MediaColumns.DATA };
	    Cursor cursor = activity
	                .managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	/**
	 * Shows a three-item dialog and chooses the action by comparing the clicked label with the
	 * same string resources, so those labels must stay distinct. The request codes 111 and 222
	 * passed to startActivityForResult must match the checks in onActivityResult.
	 */
	private void selectImage() {
		final CharSequence[] items = { getResources().getString(R.string.PROFILE_TAKEPHOTO),
				getResources().getString(R.string.PROFILE_CHOOSEPHOTO),
				getResources().getString(R.string.PROFILE_PHOTOCANCEL) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_EditProfile.this);
		builder.setTitle(getResources().getString(R.string.PROFILE_CHOOSESOURCE));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getString(R.string.PROFILE_TAKEPHOTO))) {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	
					// The camera writes the full photo to this file instead of returning it in the
					// intent, which is why the 111 branch reads it back from external storage.
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"intuitopic.jpg")));
					startActivityForResult(intent, 111);
				} else if (items[item].equals(getResources().getString(R.string.PROFILE_CHOOSEPHOTO))) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							222);
				} else if (items[item].equals(getResources().getString(R.string.PROFILE_PHOTOCANCEL))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
}
