/*
 * Lets the user pick one JPEG or PNG from the device and returns its path to the caller. onCreate
 * reads the screen height, then getImages queries MediaStore on a worker thread. The scan groups
 * image rows by parent folder, counts each folder's images by file extension and remembers the
 * folder with the most. When done it posts to mHandler, which on the main thread fills the grid
 * with that folder and builds the folder popup from the collected list. Choosing a folder rebuilds
 * the grid for it, and tapping an image ends the activity with the path under "images".
 */
package com.talrator.tujun2.modules.setting;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.Functions;
import com.talrator.tujun2.view.NavigationView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class JMAblumActivity extends BaseActivity implements JMMenuListPopup.OnImageDirSelected,
        JMGridAdapter.OnSelectImageListener {
    private ProgressDialog mProgressDialog;
    private GridView mGridView;
    private JMGridAdapter mAdapter;
    private List<String> mImgs;
    private RelativeLayout mBottomLy;
    private TextView mChooseDir;
    private TextView mImageCount;
    private int mScreenHeight;
    /**
     * Largest per-folder image count seen during the scan, starting at 0; mImgDir holds the folder
     * that reached it.
     */
    private int mPicsSize;
    private File mImgDir;
    private List<JMImageFloderInfo> mImageFloders = new ArrayList<JMImageFloderInfo>();
    private NavigationView mNavigationView;

    /**
     * Sum of the per-folder counts over every distinct folder found by the scan, shown as the
     * total under the grid at first load.
     */
    int totalCount = 0;

    private JMMenuListPopup mListImageDirPopupWindow;


    /**
     * 数据加载完成之后的handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is not read, so any message posted here counts as the scan
            // having finished; it runs on the thread that created the activity, where the views
            // may be touched.
            mProgressDialog.dismiss();
            data2View();
            // The popup is built even when data2View returned early, so the bottom bar can still
            // open it after the empty-album toast.
            initListDirPopupWindow();
        }
    };

    private View mBackgroundMask;

    private void data2View() {
        // Null when the scan found no folder with at least one image matching filterFile, since
        // mImgDir is set only when a count exceeds the starting 0.
        if (mImgDir == null) {
            toast(R.string.album_not_picture);
            return;
        }

        mImgs = filterFile(mImgDir);
        mAdapter = new JMGridAdapter(this, mImgs,
                R.layout.album_grid_item, mImgDir.getAbsolutePath());
        mAdapter.mDelegate = this;
        mGridView.setAdapter(mAdapter);

        // Shows the total across all folders, while onSelectedDir later shows only the chosen
        // folder's count.
        mImageCount.setText(totalCount + getString(R.string.album_picture_unit));
    }

    private void initListDirPopupWindow() {
        // The popup takes the full width and 70% of the screen height, truncated to int: a
        // 1920-pixel-high screen gives 1344.
        mListImageDirPopupWindow = new JMMenuListPopup(this,
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.folder_list, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 隐藏背景遮罩
                mBackgroundMask.setVisibility(View.GONE);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Read before getImages so the popup height is known by the time the scan's handler builds
        // the popup.
        mScreenHeight = outMetrics.heightPixels;
        initView();
        getImages();
        initEvent();
    }

    private void getImages() {
        // Without mounted external storage no scan or dialog starts, so mHandler is never posted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            toast(R.string.album_not_fount_sdcard);
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.common_loading));

        // 扫描图片是个相对耗时的操作，放到子线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = JMAblumActivity.this
                        .getContentResolver();

                // 只查询jpeg和png的图片

                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                HashSet<String> dirPaths = new HashSet<String>();

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    File existFile = new File(path);
                    // Rows whose file is gone, or whose name exceeds 255 characters or contains
                    // '%', are skipped; filterFile applies the same name limits to its counts.
                    if (!existFile.exists() || existFile.getName().length() > 255
                            || existFile.getName().indexOf("%") != -1) {
                        continue;
                    }
                    // 拿到第一张图片的路径
                    if (firstImage == null && existFile.isFile()) {
                        firstImage = path;
                    }
                    // 获取该图片的父路径名
                    File parentFile = existFile.getParentFile();
                    if (parentFile == null) {
                        continue;
                    }

                    String dirPath = parentFile.getAbsolutePath();

                    // HashSet.add returns false for a folder already seen, so each folder is
                    // counted and listed once, keeping the path of its first image in query order
                    // as its first image.
                    if (!dirPaths.add(dirPath)) {
                        continue;
                    }
                    // 初始化imageFloder
                    JMImageFloderInfo imageFloder = new JMImageFloderInfo();
                    imageFloder.setDir(dirPath);
                    imageFloder.setFirstImagePath(path);

                    int picSize = filterFile(parentFile).size();
                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // The strict comparison keeps the earlier folder on ties: folders counted 3, 5
                    // and 5 in that order leave the first 5-image folder selected.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                mCursor.close();

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mGridView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mBackgroundMask = findViewById(R.id.id_mask);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        mNavigationView = (NavigationView) Functions.findViewById(this, R.id.id_nav_bar);
        mNavigationView.setNavTitle(R.string.pet_picture_title);
        mNavigationView.setShowBackButton(true);
        mNavigationView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {

        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No folder list before the scan has ended, or with no storage.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // 设置背景颜色变暗
                mBackgroundMask.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 根据图片dir返回文件列表
     */
    private List<String> filterFile(File dir) {
        // Matches by extension only (.jpg, .png, .jpeg, any case), so the list can differ from the
        // MediaStore MIME query. A folder that cannot be listed gives an empty list.
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String lowerFileName = filename.toLowerCase();
                if (lowerFileName.length() > 255
                        || lowerFileName.indexOf("%") != -1) {
                    return false;
                }

                if (lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".png") || lowerFileName.endsWith(".jpeg"))
                    return true;

                return false;
            }
        });
        // Arrays.asList gives a fixed-size list of bare file names without the folder, which
        // JMGridAdapter joins back onto the folder path.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    @Override
    public void onSelectedDir(JMImageFloderInfo floder) {
        mImgDir = new File(floder.getDir());
        mImgs = filterFile(mImgDir);
        mAdapter = new JMGridAdapter(JMAblumActivity.this, mImgs,
                R.layout.album_grid_item, mImgDir.getAbsolutePath());
        mAdapter.mDelegate = JMAblumActivity.this;
        mGridView.setAdapter(mAdapter);

        // Shows the count taken during the scan, not the size of the list just built, so the two
        // can differ if files changed since.
        mImageCount.setText(floder.getCount() + getString(R.string.album_picture_unit));
        mChooseDir.setText(floder.getName());

        mListImageDirPopupWindow.dismiss();
    }

    @Override
    public void onSelectImage(String path) {
        Intent data = new Intent();
        // The caller reads the chosen absolute path from the "images" extra of the RESULT_OK
        // Intent.
        data.putExtra("images", path);
        setResult(RESULT_OK, data);
        finish();
    }

}
