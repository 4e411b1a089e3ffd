/*
 * Wraps a modal, untitled and transparent dialog that shows a spinning progress wheel. The
 * constructor builds it, run shows it and starts the spin, and ClosePD dismisses it. Each step
 * catches and logs its own exceptions, so a failure in the constructor leaves null fields that
 * later calls fail on quietly.
 */
package com.landevia.museum.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.R;
import com.pnikosis.materialishprogress.ProgressWheel;

@SuppressLint("InflateParams")
public class MdProgressDialog extends Thread {

    private Dialog pd;

    private ProgressWheel wheel;

    private View view;

    @SuppressWarnings("deprecation")
    public MdProgressDialog(Activity act) {
        try {
            pd = new Dialog(act);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back press and outside taps cannot close it, so only ClosePD removes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            view = act.getLayoutInflater().inflate(R.layout.material_progress, null);
            pd.setContentView(view);

            wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            // Starts at half progress; spin() in run switches the wheel to spinning.
            wheel.setSpinSpeed(0.333F);
            wheel.setProgress(0.5F);
            wheel.setBarColor(act.getResources().getColor(R.color.loader));
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("", "ProgressDialog " + e.getMessage());
        }
    }

    /**
     * Changes the wheel's bar color from the default loader color; it does nothing but log if the
     * constructor failed.
     */
    public void setLoaderColor(int loaderColor) {
        try {
            wheel.setBarColor(loaderColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            pd.show();
            wheel.spin();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("", "run " + e.getMessage());
        }
    }

    public void ClosePD() {
        try {
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("", "ClosePD " + e.getMessage());
        }
    }

}
