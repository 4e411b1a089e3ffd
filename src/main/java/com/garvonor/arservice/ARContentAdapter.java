/*
 * Binds AR scenes to list rows and takes a chosen scene from download to launch. Each row compares
 * the scene's version with the locally installed AR list of the same tag. If the installed one is
 * as new or newer, the scene opens straight in ARServiceActivity. Otherwise the user confirms;
 * then the item details come from the getitem endpoint, the main archive is downloaded and
 * unzipped into arcontent/<tag>, and an optional model archive follows, with its inner zips
 * unpacked too. The list is recorded with addARList, the rows refreshed and the scene launched
 * only after extraction ends without an exception.
 */
package com.garvonor.arservice;

import com.landevia.shmuseum.config.Constants;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvonor.arservice.model.Data_ar_data;
import com.garvonor.arservice.tool.Common;
import com.garvonor.arservice.tool.HttpHandler;
import com.garvonor.arservice.tool.RequestParam;
import com.landevia.shmuseum.helper.PositionedCropTransformation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.landevia.shmuseum.model.Data_ar_list;
import com.landevia.shmuseum.model.Data_ar_scene;

import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ARContentAdapter extends RecyclerView.Adapter<ARContentAdapter.ItemViewHolder> {
    private ArrayList<Data_ar_scene> dataList = new ArrayList<>();
    /**
     * Installed AR lists, reread from Common on every load or reload, are used to decide for each
     * row whether a download is still needed.
     */
    private ArrayList<Data_ar_list> arlists = new ArrayList<>();
    private Context context;
    /**
     * A single field shared by both download steps; each step puts a new dialog here and dismisses
     * it on success, failure or exception.
     */
    private ProgressDialog pDialog;

    public ARContentAdapter(Context ctx) {
        this.context = ctx;
    }

    public ArrayList<Data_ar_scene> getData() {
        return dataList;
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list don't
     * reach the rows. A null argument leaves the list empty. Installed lists are reread too, so
     * version checks match the new data.
     */
    public void loadData(ArrayList<Data_ar_scene> data) {
        dataList.clear();
        if (data != null) dataList.addAll(data);
        arlists = Common.loadARLists(context);
        notifyDataSetChanged();
    }

    /**
     * Only the installed lists are reread. This runs after a download so the scene's size label
     * hides and its open button launches directly.
     */
    public void reloadData() {
        arlists = Common.loadARLists(context);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imc_row_arcontent, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The whole-row click in ItemViewHolder reads the scene from this tag.
        holder.itemView.setTag(dataList.get(position));

        // Only image strings longer than 10 characters are loaded. Otherwise the cover view is
        // cleared, with any load still on its way from an earlier scene of this row.
        if (dataList.get(position).image != null && dataList.get(position).image.length() > 10) {
            Glide.with(context).load(dataList.get(position).image).bitmapTransform(
                    new PositionedCropTransformation(context, 1, 0),
                    new BrightnessFilterTransformation(context, -0.1f)
            ).into(holder.imgCover);
        } else {
            Glide.clear(holder.imgCover);
        }

        holder.txtTitle.setText(dataList.get(position).name);
        // Bytes are shown as megabytes: 5,242,880 bytes gives 5.0.
        holder.txtSize.setText(String.format(context.getString(R.string.ar_size), getSizeInMegaBytes(dataList.get(position).size)));
        Data_ar_list arlist = Common.findARList(context, arlists, dataList.get(position).tag);
        // The size stays visible only while a download is needed. With installed ver 3, a scene at
        // ver 3 hides it, while a scene at ver 4 shows it.
        if (arlist != null && arlist.ver >= dataList.get(position).ver) {
            holder.txtSize.setVisibility(View.INVISIBLE);
        } else {
            holder.txtSize.setVisibility(View.VISIBLE);
        }

        holder.btnView.setTag(dataList.get(position));
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Data_ar_scene scene = (Data_ar_scene) v.getTag();
                // The view button opens the scene's url in ARWebviewActivity without downloading
                // anything.
                Intent intent = new Intent(context, ARWebviewActivity.class);
                intent.putExtra("url", scene.url);
                context.startActivity(intent);
            }
        });

        holder.btnOpen.setTag(dataList.get(position));
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenScene((Data_ar_scene) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataList != null) return dataList.size();
        return 0;
    }

    /**
     * A tap on the whole row does the same as the open button, through OpenScene.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private TextView txtSize;
        private ImageView imgCover;
        private ImageView imgLogo;
        private Button btnOpen;
        private Button btnView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSize = itemView.findViewById(R.id.txtSize);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgLogo = itemView.findViewById(R.id.imgLogo);
            btnOpen = itemView.findViewById(R.id.btnOpen);
            btnView = itemView.findViewById(R.id.btnView);
        }

        @Override
        public void onClick(View v) {
            OpenScene((Data_ar_scene) v.getTag());
        }
    }

    private void OpenScene(final Data_ar_scene scene) {
        Data_ar_list arlist = Common.findARList(context, arlists, scene.tag);
        // Same version rule as the size label in onBindViewHolder, so a hidden size means a direct
        // launch.
        if (arlist != null && arlist.ver >= scene.ver) {
            startARService(arlist);
        } else {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            builder.setTitle(context.getString(R.string.ar_open))
                    .setMessage(context.getString(R.string.ar_confirm_download_ardata))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes starts the getitem request; no only closes the dialog.
                            downloadARList(scene.tag);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    }

    private void downloadARList(String tag) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, Constants.SERVER_URL + "/api/arshare/getitem", RequestParam.params_getitem(tag), new HttpHandler(context) {
            @Override
            public void handleResponse(final String str) {
                final Data_ar_data result = new Gson().fromJson(str, new TypeToken<Data_ar_data>() {
                }.getType());
                // When prepareHandler returns true, no download starts.
                if (prepareHandler(result.code, result.data.msg)) return;

                // The Handler is bound to the thread running this callback, and downloadFiles runs
                // 100 ms later on it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        downloadFiles(result.data.arlist);
                    }
                }, 100);
            }
        });
    }

    private void downloadFiles(final Data_ar_list arlist) {
        // A null list, or a tag whose folder would resolve outside arcontent, stops here before
        // any dialog or request.
        if (arlist == null || !isInsideARContent(arlist.tag)) return;

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.ar_loading_data));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pDialog.cancel();
            }
        });
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(arlist.file, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // The download goes to a fixed temp name. Any leftover copy is removed first so
                // the rename has a free target.
                File file = new File(context.getFilesDir().getAbsolutePath() + "/tmp.zip");
                if (file.exists()) file.delete();
                response.renameTo(file);

                try {
                    // The old entry is dropped and the folder made before unzipping. An exception
                    // anywhere in this block skips addARList and the launch and only closes the
                    // dialog.
                    Common.deleteARList(context, arlist.tag);
                    Common.makeDirectory(context, arlist.tag);
                    Common.unzip(file.getAbsolutePath(), context.getFilesDir().getAbsolutePath() + "/arcontent/" + arlist.tag);
                    file.delete();

                    pDialog.dismiss();

                    // A file_a of fewer than 10 characters counts as no model archive, so the
                    // install ends here. Otherwise the model download records and launches
                    // instead.
                    if (arlist.file_a.length() < 10) {
                        Common.addARList(context, arlist);
                        reloadData();
                        startARService(arlist);
                    } else {
                        downloadModelFiles(arlist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = context.getString(R.string.ar_loading_data);
                        // Unknown totals (0 or less) and totals of 500,000,000 bytes or more show
                        // the bare message. For 2,500,000 of 10,000,000 bytes the ratio is 0.25,
                        // times 100 is 25, and "%2.0f%%" yields "25%".
                        if (totalSize > 0 && totalSize < 500000000) {
                            title = title + String.format(Locale.CHINA, "%2.0f%%", totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : 0);
                        }
                        pDialog.setMessage(title);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download only closes the dialog; nothing is recorded or launched.
                pDialog.dismiss();
            }
        });
    }

    private void downloadModelFiles(final Data_ar_list data) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.ar_loading_model));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pDialog.cancel();
            }
        });
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(data.file_a, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // A temp name separate from the main archive's is used, which is unzipped into the
                // same tag folder.
                File file = new File(context.getFilesDir().getAbsolutePath() + "/tmp2.zip");
                if (file.exists()) file.delete();
                response.renameTo(file);

                try {
                    Common.unzip(file.getAbsolutePath(), context.getFilesDir().getAbsolutePath() + "/arcontent/" + data.tag);
                    file.delete();

                    File ardataFolder = new File(context.getFilesDir().getAbsolutePath() + "/arcontent/" + data.tag);
                    // Only the top level of the tag folder is scanned. Each zip there is unpacked
                    // into a sibling folder named without its extension, then deleted: "car.zip"
                    // becomes "car/". A name whose only dot is its first character is kept whole.
                    for (File child : ardataFolder.listFiles()) {
                        if (child.getName().endsWith(".zip")) {
                            String infile_name = child.getName();
                            int pos = infile_name.lastIndexOf(".");
                            if (pos > 0) {
                                infile_name = infile_name.substring(0, pos);
                            }
                            Common.unzip(child.getAbsolutePath(), context.getFilesDir().getAbsolutePath() + "/arcontent/" + data.tag + "/" + infile_name);
                            child.delete();
                        }
                    }

                    pDialog.dismiss();

                    Common.addARList(context, data);
                    reloadData();
                    startARService(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = context.getString(R.string.ar_loading_model);
                        if (totalSize > 0 && totalSize < 500000000) {
                            title = title + String.format(Locale.CHINA, "%2.0f%%", totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : 0);
                        }
                        pDialog.setMessage(title);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.dismiss();
            }
        });
    }

    private void startARService(Data_ar_list arlist) {
        // The targets are saved under the tag before the launch; the activity gets only the tag.
        Common.saveTargets(context, arlist.tag, arlist.targets);

        Intent intent = new Intent(context, ARServiceActivity.class);
        intent.putExtra("arlist_tag", arlist.tag);
        context.startActivity(intent);
    }

    /**
     * Both paths are made canonical before comparing, so ".." steps are resolved first. A tag
     * "abc" gives base/abc and passes; "../abc" lands beside base and fails. Requiring the
     * separator after the base path rejects the base itself and sibling folders whose names merely
     * begin with "arcontent".
     */
    private boolean isInsideARContent(String tag) {
        if (tag == null) return false;
        try {
            File base = new File(context.getFilesDir().getAbsolutePath() + "/arcontent").getCanonicalFile();
            File target = new File(base, tag).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The result is nBytes divided by 1,048,576: 1,572,864 bytes gives 1.5.
     */
    private float getSizeInMegaBytes(int nBytes) {
        float mb_scale = 1024 * 1024;
        return (float) nBytes / mb_scale;
    }
}
