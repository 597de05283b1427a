/*
 * Drives the voice popup's views from SpeechRecognizer callbacks. The speaking flag is set when
 * speech begins and cleared at its end, on error or on results, so the microphone level icon only
 * changes while the user talks. Results either go to the owner's target activity in an intent or
 * are committed straight to the editor, and the popup is then dismissed. A busy recognizer is
 * restarted instead of reporting an error.
 */
package com.oblaren.gbime.alph;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.oblaren.gbime.alph.util.WordUtil;

import java.util.ArrayList;

class VoiceRecognitionListener implements RecognitionListener {
    final VoiceSearchPopup owner; // 创建该结果监听的Popup对象
    boolean speaking;

    VoiceRecognitionListener(VoiceSearchPopup popup) {
        owner = popup;
        speaking = false;
    }

    @Override
    public void onBeginningOfSpeech() {
        owner.statusText.setText(owner.listeningText);
        speaking = true;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        owner.statusText.setText(owner.endOfSpeechText);
        // The microphone icon gives way to the progress bar while the recognizer works on the
        // captured audio.
        owner.iconView.setVisibility(View.GONE);
        owner.progressBar.setVisibility(View.VISIBLE);
        speaking = false;
    }

    @Override
    public void onError(int error) {
        if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            // 重新开始识别
            owner.speechRecognizer.stopListening();
            owner.speechRecognizer.cancel();
            owner.restartRecognition();
        } else {
            // Any other error shows its message, the retry button and the error icon, and hides
            // the progress bar.
            owner.statusText.setText(owner.getErrorMessage(error));
            owner.retryButton.setVisibility(View.VISIBLE);
            owner.iconView.setVisibility(View.VISIBLE);
            owner.iconView.setImageDrawable(owner.errorDrawable);
            owner.progressBar.setVisibility(View.GONE);
            System.out.println("VoiceWindow.onError error = " + error);
            speaking = false;
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        System.out.println("onEvent Type=" + eventType);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (owner.targetActivity != null) {
        	// 有传入Activity需要发送结果，通过Intent携带识别到的文字
            Intent intent = new Intent(owner.context, owner.targetActivity);
            intent.putExtra("sourceOfActivity", 100);
            // Only the first entry of the result list is used, so the list must not be empty.
            intent.putExtra("content", list.get(0));
            owner.context.startActivity(intent);
        } else {
        	// 直接上屏
            String text = list.get(0);
            // A result such as hello that passes isWordLike becomes "hello ", while a single
            // character gets no space.
            if (text.length() > 1 && WordUtil.isWordLike(text)) {
                // 自动加空格
                text += " ";
            }
            // A cursor position of 1 places the cursor after the committed text.
            InputConnectionHelper.commitText(text, 1);
        }

        owner.dismiss();
        speaking = false;
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        /* 如果在识别中 */
        if (speaking) {
            // For example, rmsdB 5 shows level 1, 25 shows level 3, and anything below 1 shows
            // level 0.
            if (rmsdB < 1.0f) {
                owner.iconView.setImageDrawable(owner.micLevel0Drawable);
            } else if (rmsdB < 10.0f) {
                owner.iconView.setImageDrawable(owner.micLevel1Drawable);
            } else if (rmsdB < 20.0f) {
                owner.iconView.setImageDrawable(owner.micLevel2Drawable);
            } else {
                owner.iconView.setImageDrawable(owner.micLevel3Drawable);
            }
        }
    }
}
