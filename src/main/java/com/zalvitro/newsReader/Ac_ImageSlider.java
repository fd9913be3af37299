/*
 * Shows a swipeable set of images whose sources come from the launching intent's "imagesPath"
 * array, and lets the user save or share the image on the selected page. The pager writes the
 * selected index into currentPage. dlImage uses that index to build the local gallery path in
 * imagname and, when no file is there yet, starts a Picasso download into target. target writes
 * the bitmap on a worker thread and then, back on the UI thread, either shows the result or
 * replays the share click when shareWhenSaved was set. Each page loads its image from the URL, or
 * from a local copy when offline and one exists.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class Ac_ImageSlider extends Activity {
    /**
     * One source per pager position, indexed by both currentPage and the adapter's position.
     */
    String[] imagesPath;
    /**
     * Changed only by onPageSelected; it starts at 0, so the first page is used before any swipe.
     */
    int currentPage;
    ViewPager imagePager_imageslider_ViewPager;
    ImageView downloadBtn_imageslider_ImageView;
    ImageView shareBtn_imageslider_ImageView;
    TextView imageNumber_imageslider_Textview;
    ImageView btnClose;
    Utility utility;
    /**
     * Path of the file dlImage last asked for. The target's writer thread reads it when it runs,
     * not when the download began.
     */
    String imagname = "";
    // Set when share waits for the image that dlImage started to download.
    boolean shareWhenSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_imageslider);
        utility = new Utility(this);
        // The extras must carry this array; its length is the page count.
        imagesPath = getIntent().getExtras().getStringArray("imagesPath");
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, imagesPath);
        imagePager_imageslider_ViewPager = (ViewPager) findViewById(R.id.imagePager_imageslider_ViewPager);
        btnClose = (ImageView) findViewById(R.id.closeBtn_imageslider_ImageView);
        downloadBtn_imageslider_ImageView = (ImageView) findViewById(R.id.downloadBtn_imageslider_ImageView);
        shareBtn_imageslider_ImageView = (ImageView) findViewById(R.id.shareBtn_imageslider_ImageView);
        imageNumber_imageslider_Textview = (TextView) findViewById(R.id.imageNumber_imageslider_Textview);
        shareBtn_imageslider_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dlImage sets imagname to the current page's local path, and the shared Uri is
                // built from that path. An image that is not saved yet is shared through this click
                // again once the target has written its file.
                if (!dlImage()) {
                    shareWhenSaved = true;
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri screenshotUri = Uri.fromFile(new File(imagname));
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "اشتراک گذاری تصویر..."));
            }
        });
        downloadBtn_imageslider_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlImage();
            }
        });
        imagePager_imageslider_ViewPager.setAdapter(imagePagerAdapter);
        // Only onPageSelected does anything; the other two callbacks are required by the
        // interface.
        imagePager_imageslider_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true only when the current page's file already exists, at gallery root + "/" + the
     * name utility derives from the URL; with root R and name N it checks R/N. Otherwise it starts
     * the download and returns false, leaving the toast to the target.
     */
    public boolean dlImage() {
        imagname = utility.get_root_path_gallery() + "/" + utility.getFileNameFromUrl(imagesPath[currentPage]);
        File imgFile = new File(imagname);
        // An existing file is not downloaded again; a new one is reported once the target has
        // written it.
        if (!imgFile.exists()) {
            // target is held in a field because Picasso keeps targets only weakly, and a local
            // object could be collected before the bitmap arrives.
            Picasso.with(this).load(imagesPath[currentPage]).into(target);
            return false;
        }
        Toast.makeText(getApplicationContext(), "تصویر در شاخه " + utility.get_root_path_gallery() + " ذخیره شد.", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Receives the bitmap dlImage asked for and writes it to imagname. This is the only place a
     * new gallery file is created.
     */
    private Target target = new Target() {


        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // mkdirs also creates missing parent directories, so the write below has a folder to
            // go into.
            File dlfile = new File(utility.get_root_path_gallery() + "/");
            if (!dlfile.exists()) {
                dlfile.mkdirs();
            }
            // Compressing and writing the file happen off the UI thread; only the final report
            // goes back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    File file = new File(imagname);
                    boolean saved = false;

                    try {
                        // createNewFile returns false for an existing file, and the stream below
                        // overwrites it either way.
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        try {
                            // JPEG at quality 100. compress returns false when encoding fails,
                            // which counts as a failed save.
                            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        } finally {
                            // Closing in finally releases the stream even when compress throws.
                            ostream.close();
                        }
                    } catch (Exception e) {
                        saved = false;
                        e.printStackTrace();
                    }
                    // A failed write leaves no file behind, so a later tap downloads again.
                    if (!saved) {
                        file.delete();
                    }
                    // A final copy is needed for the inner Runnable to read the outcome.
                    final boolean written = saved;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a written file is reported as saved, and shared when share
                            // asked for it.
                            boolean share = shareWhenSaved;
                            // The flag is cleared before the replayed click so that a later,
                            // unrelated download is not turned into a share.
                            shareWhenSaved = false;
                            if (written && share) {
                                // The replayed click calls dlImage again. It now finds the file
                                // and returns true, so the chooser opens with the saved file.
                                shareBtn_imageslider_ImageView.performClick();
                            } else {
                                Toast.makeText(getApplicationContext(), written ? "تصویر در شاخه " + utility.get_root_path_gallery() + " ذخیره شد." : "عملیات ناموفق بود", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }).start();

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Cleared so that the next successful download only shows a toast instead of sharing.
            shareWhenSaved = false;
            Toast.makeText(getApplicationContext(), "عملیات ناموفق بود", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * One page per path. Each page's root is the view that isViewFromObject compares and
     * destroyItem removes.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private Activity _activity;
        private String[] _imagePaths;
        private LayoutInflater inflater;

        public ImagePagerAdapter(Activity activity, String[] imagePaths) {
            this._activity = activity;
            this._imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return this._imagePaths.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for each page.
            inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the page is added explicitly below.
            View viewLayout = inflater.inflate(R.layout.it_imageslider, container,
                    false);
            final ImageView imageDisplay_imageslider_ImageView = (ImageView) viewLayout
                    .findViewById(R.id.imageDisplay_imageslider_ImageView);
            final ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.loadingDisplayprogressBar_imageslider_ProgressBar);

            // Online, the image always loads from its URL. Offline, a local copy that utility
            // reports as present is used, and otherwise the URL is still tried.
            if (utility.isConnected()) {
                Picasso.with(_activity).load(_imagePaths[position]).into(imageDisplay_imageslider_ImageView, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        // The spinner is hidden on success and on error alike, so a failed load
                        // shows no endless progress.
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);


                    }

                });
            } else {
                if (utility.isImageExist(_imagePaths[position])) {
                    File imgFile = new File(utility.getFullPath(_imagePaths[position]));
                    Picasso.with(_activity).load(imgFile).into(imageDisplay_imageslider_ImageView, new Callback.EmptyCallback() {

                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }

                    });
                } else {
                    Picasso.with(_activity).load(_imagePaths[position]).into(imageDisplay_imageslider_ImageView, new Callback.EmptyCallback() {

                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);

                        }

                    });
                }
            }
            // The view must be in the container and returned, because isViewFromObject matches
            // pages by this very object.
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

    }

}
