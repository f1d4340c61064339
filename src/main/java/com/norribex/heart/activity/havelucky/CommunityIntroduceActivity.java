/*
 * Edits a community introduction text together with up to six images and returns both to the
 * calling screen as an activity result. The caller's text and image list seed the editor, and the
 * grid shows the images plus an empty add cell while fewer than six exist. Picker results,
 * delete-preview results and UPDATE_SHOW_IMAGE broadcasts all land in mSelectPath and pass through
 * dealWithSelectPath. That method rebuilds imageAll (grid data, with the add cell) and arrList
 * (real images only), and OnYes returns the edited text with arrList.
 */
package com.norribex.heart.activity.havelucky;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.norribex.buddhaheart.photo.activity.DeletePhotoActivity;
import com.norribex.buddhaheart.photo.utils.MultiImageSelector;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.CommunityGridAdapter;
import com.norribex.ptx.entiy.LocalImage;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.ArrayList;

public class CommunityIntroduceActivity extends Activity{

    //相册拍照请求码
    private static final int TAKE_ALBUM = 2;

    //相册移除照片后返回的请求码
    private static final int PREVIEW_IMAGE = 3;

    private Context context;

    private String intro; //传进的简介

    private EditText edit_introduce;

    //photo
    private GridView gv_introduce;
    private CommunityGridAdapter adapter;
    /**
     * Paths from the picker or from returned lists; they are merged after dataPath and also handed
     * back to the picker as its origin selection.
     */
    private ArrayList<String> mSelectPath;

    /**
     * Path list sent to DeletePhotoActivity; setArrPath rebuilds it from arrList before each
     * preview, so its indexes match grid positions.
     */
    private ArrayList<String> arrPath; //用于显示放大大图返回解析所放置影集集合
    /**
     * Paths of the images handed in by the caller; they stay ahead of mSelectPath in each rebuild
     * and are emptied once a preview result or broadcast replaces the whole set.
     */
    private ArrayList<String> dataPath; //用于显示原图所放置影集集合

    /**
     * Ends with an empty LocalImage acting as the add cell whenever fewer than six images exist.
     */
    private ArrayList<LocalImage> imageAll; //存放所有集合 (用于显示photo的图片集合)

    /**
     * Same images as imageAll without the add cell; this is the list OnYes returns.
     */
    private ArrayList<LocalImage> arrList;

    private UpdateShowBR updateShowBR;

    boolean isEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs first because it reads the intent and builds the grid; initBaseData then
        // sets context and registers the receiver before any grid click can use context.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarPurpleColor(this);
        setContentView(R.layout.activity_community_introduce);
        initView();
        initBaseData();
    }
    public void OnBack(View view){
        finish();
    }
    /**
     * Hands back the text under introduce and the real images (arrList, no add cell) under
     * imageAll with RESULT_OK.
     */
    public void OnYes(View view){
        String introduce = edit_introduce.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("introduce",introduce);
        intent.putExtra("imageAll",arrList);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void initBaseData() {
        context = this;

        updateShowBR = new UpdateShowBR();
        IntentFilter updateShowFilter = new IntentFilter(UpdateShowBR.UPDATE_SHOW_IMAGE);
        // Registered here so images pushed by broadcast while this screen is open are merged into
        // the grid.
        registerReceiver(updateShowBR, updateShowFilter);
    }

    private void initView(){
        mSelectPath = new ArrayList<String>();
        arrPath = new ArrayList<>();
        dataPath = new ArrayList<String>();

        imageAll = new ArrayList<>();
        arrList = new ArrayList<>();

        edit_introduce = (EditText)findViewById(R.id.edit_introduce);
        intro = getIntent().getStringExtra("intro");
        isEdit=getIntent().getBooleanExtra("isEdit", false);
        // The caller must supply imageAll, possibly empty, because initAddPhotoView reads its size
        // without a null check.
        imageAll = (ArrayList<LocalImage>) getIntent().getSerializableExtra("imageAll");

        // Only a non-empty passed introduction prefills the editor.
        if (!"".equals(intro)) {
            edit_introduce.setText(intro);
        }

        initAddPhotoView();
    }

    //初始化添加photo数据
    private void initAddPhotoView() {
        gv_introduce = (GridView) findViewById(R.id.gv_introduce);
        adapter = new CommunityGridAdapter(this);
        // With passed images, their paths are copied into dataPath and the grid is rebuilt, which
        // also replaces arrList's copy; otherwise the grid gets the empty list and one add cell.
        if (imageAll.size() != 0) {
            arrList.addAll(imageAll);
            setDataPath();
        } else {
            adapter.setData(imageAll);
            imageAll.add(new LocalImage());
        }
        gv_introduce.setAdapter(adapter);

        adapter.setAddItemsClick(new CommunityGridAdapter.AddItemsClick() {
            @Override
            public void onItemsClick(int optionType, int index) {
                if(optionType==CommunityGridAdapter.ADD_PHOTO){ //相册拍照
                    MultiImageSelector selector = MultiImageSelector.create();
                    selector.showCamera(true);
                    //设置最多能选中的 照片数量
                    selector.count(6 - dataPath.size());
                    selector.multi();
                    selector.origin(mSelectPath);
                    selector.start(CommunityIntroduceActivity.this, TAKE_ALBUM);
                }else if(optionType==CommunityGridAdapter.PREVIEW_PHOTO){ //点击图片移除
                    setArrPath(); //把传进来的集合放进解析所放置集合
                    // index is the tapped grid position; the add cell is always last, so the index
                    // also fits arrPath.
                    Intent intent = new Intent(context, DeletePhotoActivity.class);
                    intent.putExtra("imageAll",arrPath);
                    intent.putExtra("imagePosition",index);
                    startActivityForResult(intent, PREVIEW_IMAGE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_ALBUM:
                    if (data != null) {
                        // The picker result replaces mSelectPath while dataPath stays, so the
                        // caller's images remain ahead of the new picks.
                        mSelectPath = data.getStringArrayListExtra("select_result");
                        dealWithSelectPath();
                    }
                    break;
                case PREVIEW_IMAGE:
                    if (data != null) {
                        // The returned list holds the passed-in images too, as the broadcast's does.
                        dataPath.clear();
                        mSelectPath = data.getStringArrayListExtra("imageAll");
                        dealWithSelectPath();
                    }
                    break;
            }
        }
    }

    /**
     * Uploaded images are listed by upload URL, local ones by file path.
     */
    private void setArrPath() {
        arrPath.clear();
        if (arrList.size() != 0) {
            for (int i = 0; i < arrList.size(); i++) {
                LocalImage localImage = arrList.get(i);
                if(localImage.isHasUpLoad()){
                    arrPath.add(arrList.get(i).getUpLoadUrl());
                }else{
                    arrPath.add(arrList.get(i).path);
                }
            }
        }
    }

    private void setDataPath() {
        // Flattens the caller's images into dataPath the same way setArrPath does, then rebuilds
        // the grid from those paths.
        if (imageAll.size() != 0) {
            for (int i = 0; i < imageAll.size(); i++) {
                LocalImage localImage = imageAll.get(i);
                if(localImage.isHasUpLoad()){
                    dataPath.add(imageAll.get(i).getUpLoadUrl());
                }else{
                    dataPath.add(imageAll.get(i).path);
                }
            }
        }
        dealWithSelectPath();
    }

    /**
     * Rebuilds both lists from scratch, dataPath entries first, then mSelectPath; a path
     * containing http: becomes an uploaded image keyed by URL, anything else a local path.
     * Example: 2 passed plus 3 picked make 5 images, so setClic(false) and an add cell becomes the
     * sixth grid item; exactly 6 images get setClic(true) and no add cell.
     */
    private void dealWithSelectPath() {
        imageAll.clear();
        arrList.clear();
        for (int i = 0; i < dataPath.size(); i++) {
            String path = dataPath.get(i);
            LocalImage image = new LocalImage();
            if (path.contains("http:")) {
                image.setUpLoadUrl(path);
                image.setHasUpLoad(true);
            } else {
                image.path = path;
                image.setHasUpLoad(false);
            }
            imageAll.add(image);
            arrList.add(image);
        }
        // mSelectPath is null when a result or broadcast lacks its list extra; then only dataPath
        // is used.
        if (mSelectPath != null) {
            for (int j = 0; j < mSelectPath.size(); j++) {
                String path = mSelectPath.get(j);
                LocalImage image = new LocalImage();
                if (path.contains("http:")) {
                    image.setUpLoadUrl(path);
                    image.setHasUpLoad(true);
                } else {
                    image.path = path;
                    image.setHasUpLoad(false);
                }
                imageAll.add(image);
                arrList.add(image);
            }
        }

        if (imageAll.size() == 6) {
            adapter.setClic(true);
        } else {
            adapter.setClic(false);
            imageAll.add(new LocalImage());
        }

        adapter.setData(imageAll);
    }

    public class UpdateShowBR extends BroadcastReceiver {


        public static final String UPDATE_SHOW_IMAGE = "intent.action.update.showimage";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UPDATE_SHOW_IMAGE.equals(action)) {
                // The broadcast list is taken as the complete image set, so the caller's paths are
                // dropped before the rebuild.
                arrPath.clear();
                dataPath.clear();
                mSelectPath = intent.getStringArrayListExtra("imageAll");
                dealWithSelectPath();
            }
        }
    }
}
