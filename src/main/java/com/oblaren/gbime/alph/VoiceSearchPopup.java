/*
 * Shows a popup at the bottom of the anchor's window that either runs speech recognition or, when
 * the voice search package is missing, offers to install it. show opens the window, then
 * updateContent swaps the right view into the shared rootLayout; the voice view is built once and
 * reused. VoiceRecognitionListener reads and changes the package-visible views, texts and
 * drawables here as recognition proceeds. The back key, the cancel button and a delivered result
 * all lead to dismiss, and once the window closes DismissListener stops recognition and destroys
 * the recognizer.
 */
package com.oblaren.gbime.alph;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 语音识别Popup，语音识别模块入口 */
public class VoiceSearchPopup implements View.OnClickListener {
    Context context = null;

    private String voiceSearchPackage = "com.google.android.voicesearch";
    private boolean voiceSearchInstalled = false;
    /**
     * Stays null until the first show with voice search installed, which resetVoiceView and
     * restartRecognition depend on.
     */
    private View voiceView = null;

    SpeechRecognizer speechRecognizer;

    TextView statusText = null;
    ImageView iconView = null;
    private ListView resultList = null;
    Button retryButton = null;
    private Button cancelButton = null;
    ProgressBar progressBar = null;

    private LayoutInflater inflater = null;
    private View anchorView = null;

    private LinearLayout rootLayout = null;
    private LinearLayout.LayoutParams rootLayoutParams = null;

    /* 不同状态的文字提示 */
    private String readyText;
    /**
     * The package-visible texts, views and drawables are changed directly by
     * VoiceRecognitionListener.
     */
    String listeningText;
    String endOfSpeechText;
    private String noMatchText;
    private String defaultErrorText;

    private Drawable idleDrawable;
    Drawable micLevel0Drawable;
    Drawable micLevel1Drawable;
    Drawable micLevel2Drawable;
    Drawable micLevel3Drawable;
    Drawable errorDrawable;

    private RecognitionListener recognitionListener = null;

    /**
     * When set, results go to this activity instead of being committed and the window takes focus;
     * dismiss clears it.
     */
    Class targetActivity = null;

    /* 返回键事件 */
    View.OnKeyListener keyListener = new BackKeyListener(this);

    private PopupWindow popupWindow;
    private int popupWidth;
    private int popupHeight;

    /* SDcard的存储路径 */
    String cacheDir;

    /* 错误提示信息 */
    private String[] errorMessages = new String[10];

    /**
     * Creates the recognizer and its listener once per popup and loads every text and image up
     * front; nothing appears until show is called.
     */
    public VoiceSearchPopup(Context context, View anchor, int width, int height) {
        super();
        this.context = context;
        anchorView = anchor;
        popupWidth = width;
        popupHeight = height;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
        recognitionListener = new VoiceRecognitionListener(this);

        inflater = LayoutInflater.from(this.context);
        rootLayout = new LinearLayout(this.context);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setFocusableInTouchMode(true);
        rootLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        loadResources(); // 加载文字和图片资源
    }

    /**
     * Code 2 returns the no-match text, other codes below the table length index errorMessages (7
     * gives the server-error entry), and codes of 10 or more fall back to the default text.
     */
    final String getErrorMessage(int errorCode) {
        if (errorCode == 2) {
            return noMatchText;
        }
        if (errorCode < errorMessages.length) {
            return errorMessages[errorCode];
        }
        return defaultErrorText;
    }

    final String copyAssetAndGetUri(String from, String to) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 拷贝Google Voice APK
        try (InputStream is = context.getResources().getAssets().open("GoogleVoice.mp3");
                OutputStream os = new FileOutputStream(to)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = is.read(buffer);
                // read returns -1 at end of stream; any non-positive count ends the copy.
                if (length <= 0) {
                    break;
                }
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // On an IOException the trace is printed and the URI is still returned.
            e.printStackTrace();
        }
        return "file://" + to;
    }

    private String getStringResource(int resId) {
        // Resource id 0 yields an empty string instead of a lookup.
        if (resId == 0) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    private void loadResources() {
        readyText = getStringResource(R.string.voice_ready);
        listeningText = getStringResource(R.string.voice_listening);
        endOfSpeechText = getStringResource(R.string.voice_end_of_speech);
        noMatchText = getStringResource(R.string.voice_no_match);
        defaultErrorText = getStringResource(R.string.voice_default_error);

        idleDrawable = context.getResources().getDrawable(R.drawable.voice_logo_blue);
        micLevel0Drawable = context.getResources().getDrawable(R.drawable.voice_logo_01);
        micLevel1Drawable = context.getResources().getDrawable(R.drawable.voice_logo_02);
        micLevel2Drawable = context.getResources().getDrawable(R.drawable.voice_logo_03);
        micLevel3Drawable = context.getResources().getDrawable(R.drawable.voice_logo_04);
        errorDrawable = context.getResources().getDrawable(R.drawable.voice_logo_05);

        // noMatchText is loaded before this table is built, so index 2 holds the same text as the
        // special case in getErrorMessage.
        errorMessages = new String[] {
                "", // unused
                getStringResource(R.string.voice_network_timeout),
                noMatchText,
                getStringResource(R.string.voice_recognition_busy),
                getStringResource(R.string.voice_network_error),
                getStringResource(R.string.voice_client_error),
                getStringResource(R.string.voice_speech_timeout),
                getStringResource(R.string.voice_server_error),
                getStringResource(R.string.voice_insufficient_permissions),
                getStringResource(R.string.voice_too_much_speech)
        };
    }

    /** 更新弹出窗口里面的内容区域 */
    private void updateContent() {
        // Installation is checked on every show, so a package installed after an earlier show
        // switches the popup to the voice view.
        voiceSearchInstalled = isVoiceSearchInstalled();
        View view;
        if (!voiceSearchInstalled) {
            // 不存在语音助手，将显示安装提示。
            view = createInstallView();
        } else {
            // The first time, createVoiceView starts recognition itself; later shows restart
            // recognition and reset the reused view to its ready state.
            if (voiceView == null) {
                view = createVoiceView(); // 第一次，创建Voice View
            } else {
                startRecognition(); // 开始语音识别
                resetVoiceView(); // 复位Voice View
                view = voiceView;
            }
        }

        // The chosen view replaces whatever rootLayout held before.
        rootLayout.removeAllViews();
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new NoOpKeyListener(this));
        rootLayout.addView(view, rootLayoutParams);
    }

    private View createVoiceView() {
        // Recognition starts before the layout is inflated, but every view the listener touches is
        // assigned within this same call.
        startRecognition(); // 开始语音识别

        /* 根据布局xml配置，生成语音识别窗口 */
        voiceView = inflater.inflate(R.layout.voice_window, null);
        statusText = (TextView) voiceView.findViewById(R.id.voice_ready_text);
        iconView = (ImageView) voiceView.findViewById(R.id.voice_icon);
        progressBar = (ProgressBar) voiceView.findViewById(R.id.progress_bar);
        // The progress bar, result list and retry button start hidden; the listener reveals the
        // progress bar at end of speech and the retry button on error.
        progressBar.setVisibility(View.GONE);
        resultList = (ListView) voiceView.findViewById(R.id.list);
        resultList.setVisibility(View.GONE);
        retryButton = (Button) voiceView.findViewById(R.id.retry_button);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(this);

        cancelButton = (Button) voiceView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        return voiceView;
    }

    private void resetVoiceView() {
        // Before the voice view exists, all of its views are still null.
        if (voiceView != null) {
            statusText.setText(readyText);
            iconView.setImageDrawable(idleDrawable);
            retryButton.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /** 判断系统是否存在Google Voice */
    private boolean isVoiceSearchInstalled() {
        try {
            // getPackageInfo throws when the package is missing, and any exception counts as not
            // installed.
            PackageInfo pi = context.getPackageManager().getPackageInfo(voiceSearchPackage, 0);
            pi.toString();
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return false;
    }

    private void startRecognition() {
        // The listener is set again before each start, and the language follows the current input
        // language's locale name.
        speechRecognizer.setRecognitionListener(recognitionListener);
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 8);
            intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    InputMethodSwitcher.getCurrentLang().getLocaleName());
            speechRecognizer.startListening(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the retry button and for a busy recognizer; it re-adds voiceView, so that view must
     * already exist.
     */
    final void restartRecognition() {
        rootLayout.removeAllViews();
        startRecognition();
        resetVoiceView();
        rootLayout.addView(voiceView, rootLayoutParams);
    }

    final void stopRecognition() {
        try {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        } catch (Exception e) {
            // 忽略中止识别时的异常
        }
        // DismissListener also calls this method when the window closes.
        dismiss();
    }

    /** 构造安装Google Voice提示 */
    private View createInstallView() {
        View view = inflater.inflate(R.layout.install, null);
        Button button = (Button) view.findViewById(R.id.ok_button);
        // OK installs through InstallClickListener; cancel only dismisses.
        button.setOnClickListener(new InstallClickListener(this));

        ((Button) view.findViewById(R.id.install_cancel_button))
                .setOnClickListener(new CancelClickListener(this));
        return view;
    }

    /** 检测有外部存储并且空间大于10M */
    final boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            // cacheDir is set whenever storage is mounted, even if the space check then fails.
            cacheDir = dir.getPath() + "/WinguoDownload/winguo";

            StatFs fs = new StatFs(dir.getPath());
            // Both values are divided by 1024 with integer division: 4096-byte blocks give 4 and
            // 1,000,000 free blocks give 976, whose product 3904 passes, while 512-byte blocks
            // give 0 and fail.
            long blockSize = fs.getBlockSize() / 1024;
            long availableSize = fs.getAvailableBlocks() / 1024;

            if (blockSize > 0 && availableSize > 0) {
                // If the product would overflow a long, the result is true without multiplying.
                if (blockSize > (Long.MAX_VALUE / availableSize)) {
                    return true;
                }
                availableSize *= blockSize;

                System.out.println("averilableSize=" + availableSize + "M");
                if (availableSize > 10) {
                    return true;
                }
            }
        }
        return false;
    }

    public void show() {
        // The window must exist before its content is chosen, so it is opened first.
        showPopup();
        updateContent();
    }

    public void showPopup() {
        // A new window is built only when none is showing; calling show while visible keeps the
        // window but still reruns updateContent, which restarts recognition.
        if (popupWindow == null || (!popupWindow.isShowing())) {
            popupWindow = new PopupWindow(context);
            // Height follows the anchor's measured height, and width is the width passed to the
            // constructor.
            popupWindow.setHeight(anchorView.getMeasuredHeight());
            popupWindow.setWidth(popupWidth);
            popupWindow.setContentView(rootLayout);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x22000000)); // 背景色设置
            if (targetActivity != null) {
                popupWindow.setFocusable(true);
            }
            rootLayout.setOnKeyListener(keyListener);
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Each new window gets its own DismissListener.
            popupWindow.setOnDismissListener(new DismissListener(this));
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            targetActivity = null;
            // The voice view is detached so it can be added again on the next show.
            if (voiceView == rootLayout.getChildAt(0)) {
                rootLayout.removeAllViews();
            }
            popupWindow.dismiss();
            System.gc();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Both voice-view buttons route here: retry restarts recognition, and cancel stops it and
        // dismisses.
        switch (v.getId()) {
            case R.id.retry_button:
                restartRecognition();
                break;

            case R.id.cancel_button:
                stopRecognition();
                break;
        }
    }
}
