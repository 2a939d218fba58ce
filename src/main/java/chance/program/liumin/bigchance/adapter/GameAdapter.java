/*
 * Shows game cards and, when one is tapped, starts the screen or link it leads to.
 * onBindViewHolder fills the name, price, image, status and lock views for the listed game types.
 * It then sets a click listener that either posts GAME_LOCK to the Handler given to the
 * constructor for a locked game, or picks an Intent by game type, attaches the game's fields as
 * extras and starts it. The Context used for images and launches is captured from the first parent
 * in onCreateViewHolder.
 */
package chance.program.liumin.bigchance.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chance.program.liumin.bigchance.Global.Constants;
import chance.program.liumin.bigchance.Global.MyApplication;
import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.BingoActivity;
import chance.program.liumin.bigchance.activity.FruitMachineActivity;
import chance.program.liumin.bigchance.activity.GameOrderActivity;
import chance.program.liumin.bigchance.activity.Html5Activity;
import chance.program.liumin.bigchance.activity.InstantActivity;
import chance.program.liumin.bigchance.activity.ScratchActivity;
import chance.program.liumin.bigchance.activity.SicboActivity;
import chance.program.liumin.bigchance.activity.SlotActivity;
import chance.program.liumin.bigchance.entity.Game;
import chance.program.liumin.bigchance.fragment.GameFragment;
import chance.program.liumin.bigchance.util.ManagerUtil;
import chance.program.liumin.bigchance.widget.GlideRoundTransform;

import com.bumptech.glide.Glide;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private List<Game> mGameList;
    private Context mContext;
    /**
     * Receives a GAME_LOCK message whenever a locked game is tapped; no activity is started in
     * that case.
     */
    private Handler mHandler;

    public GameAdapter(List<Game> gameList, Handler handler) {
        mGameList = gameList;
        mHandler = handler;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView instantName;
        TextView price;
        ImageView instantImg;
        ImageView instantStatus;
        ImageView instantLock;
        TextView instantLevel;
        RelativeLayout instantLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            instantLayout = (RelativeLayout) itemView.findViewById(R.id.instant_layout);
            instantName = (TextView) itemView.findViewById(R.id.instant_name);
            instantImg = (ImageView) itemView.findViewById(R.id.instant_img);
            instantStatus = (ImageView) itemView.findViewById(R.id.instant_status);
            instantLock = (ImageView) itemView.findViewById(R.id.instant_lock);
            instantLevel = (TextView) itemView.findViewById(R.id.instant_level);
            price = (TextView) itemView.findViewById(R.id.price);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can read this row's game.
        final Game game = mGameList.get(position);
        // Only these types get the card filled in. Any type not listed gets only the click
        // listener below.
        if (game.getType()==Constants.INSTANT_GAME || game.getType()==Constants.TIMER_GAME || game.getType()==Constants.SCRATCH_GAME || game.getType()==Constants.HTML5_GAME|| game.getType()==Constants.FRUIT_SLOT_GAME
                || game.getType()==Constants.SLOT_GAME|| game.getType()==Constants.BINGO|| game.getType()==Constants.SICBO|| game.getType()==Constants.Comment
                || game.getType()==Constants.SHARE || game.getType()==Constants.Scratchers|| game.getType()==Constants.AD){
            // A recycled card may carry another state, so the layout is made visible again before
            // filling.
            if (holder.instantLayout.getVisibility()!=View.VISIBLE)
                holder.instantLayout.setVisibility(View.VISIBLE);
            holder.instantName.setText(game.getName());
            // A positive price shows "$" followed by the number in red, e.g. 5 gives "$5" with 5
            // red; zero shows a red "free"; a negative price is logged and its view hidden.
            if (game.getPrice()>0){
                holder.price.setText(Html.fromHtml("$"+"<font color='#FF0000'>"+game.getPrice()+"</font>"));
            } else if (game.getPrice()==0){
                holder.price.setText(Html.fromHtml("<font color='#FF0000'>"+"free"+"</font>"));
            }else {
                Log.e("price", game.getName()+" $"+game.getPrice());
                holder.price.setText("");
                holder.price.setVisibility(View.GONE);
            }

            // Images are drawn with rounded corners of radius 8, and the same placeholder covers
            // both loading and load failure.
            Glide.with(mContext).load(game.getImgUrl()).asBitmap().transform(new GlideRoundTransform(mContext, 8)).
                    placeholder(R.mipmap.bg_game_place).error(R.mipmap.bg_game_place).into(holder.instantImg);

            // The status is a string parsed here; a value that is not an integer makes
            // Integer.parseInt throw NumberFormatException during binding.
            if (Integer.parseInt(game.getStatus()) > 0) {
                holder.instantStatus.setVisibility(View.VISIBLE);
            } else {
                holder.instantStatus.setVisibility(View.GONE);
            }
            // A locked game shows the lock icon and a level taken from getLeftPool, e.g. 3 gives
            // "LEVEL 3".
            if (game.isLock()) {
                holder.instantLock.setVisibility(View.VISIBLE);
                holder.instantLevel.setVisibility(View.VISIBLE);
                holder.instantLevel.setText("LEVEL "+game.getLeftPool());
            } else {
                holder.instantLock.setVisibility(View.GONE);
                holder.instantLevel.setVisibility(View.GONE);
            }
        }

        // A new listener is set on every bind and replaces the previous one on the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game.isLock()){
                    Message msg = new Message();
                    msg.what = GameFragment.GAME_LOCK;
                    mHandler.sendMessage(msg);
                }
                else {
                    // Stays null for any type matching no branch below; the try block then throws
                    // on it, the catch prints the stack trace, and nothing starts.
                    Intent intent = null;

                    if (game.getType()==Constants.INSTANT_GAME) {
                        intent = new Intent(mContext, InstantActivity.class);
                    } else if (game.getType()==Constants.TIMER_GAME) {
                        intent = new Intent(mContext, GameOrderActivity.class);
                    }
                    else if (game.getType()==Constants.SLOT_GAME) {
                        intent = new Intent(mContext, SlotActivity.class);
                    }
                    else if (game.getType()==Constants.SCRATCH_GAME) {
                        intent = new Intent(mContext, ScratchActivity.class);
                    }
                    else if (game.getType()==Constants.FRUIT_SLOT_GAME) {
                        intent = new Intent(mContext, FruitMachineActivity.class);
                    }
                    else if (game.getType()==Constants.HTML5_GAME) {
                        intent= new Intent(mContext, Html5Activity.class);
                    }
                    else if (game.getType()==Constants.BINGO) {
                        intent = new Intent(mContext, BingoActivity.class);
                    }
                    else if (game.getType()==Constants.SICBO) {
                        intent = new Intent(mContext, SicboActivity.class);
                    }
                    else if (game.getType()==Constants.Scratchers){
                        // Starts an activity inside this package whose class name is the game's
                        // instruction appended to the activity package, e.g. "XActivity" leads to
                        // the class chance.program.liumin.bigchance.activity.XActivity.
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName("chance.program.liumin.bigchance"
                                ,"chance.program.liumin.bigchance.activity."+game.getInstruction());
                        intent.setComponent(cn);
                        Log.e("GameAdapter", game.getInstruction());
                    }
                    else if (game.getType()==Constants.SHARE){
                        // getPackageInfo throws when the Facebook app is absent, which falls to
                        // the catch and opens the page in a browser. Otherwise the app's version
                        // code chooses between two fb: link forms.
                        final PackageManager packageManager=MyApplication.getContext().getPackageManager();
                        try {
                            PackageInfo info=packageManager.getPackageInfo("com.facebook.katana",0);
                            int versionCode = info.versionCode;
                            // 核对版本
                            Log.e("facebook", versionCode+"");
                            if (versionCode>=3002850) {

                                Log.e("facebook", versionCode + " big " + " 3002850");
                                intent= new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/scratchlottery/"));
                            } else {
                                Log.e("facebook", versionCode + " small " + " 3002850");
                                intent= new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/scratchlottery"));
                            }

                        }catch (Exception e){
                            intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/scratchlottery/"));
                        }
                    }
                    else if (game.getType()==Constants.Comment){
                        // The market: link is used first; when ManagerUtil.checkGooglePackage()
                        // returns false the https store page replaces it.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=chance.program.liumin.bigchance"));
                        if (!ManagerUtil.checkGooglePackage()){
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=chance.program.liumin.bigchance"));
                        }
                    }
                    else if (game.getType()==Constants.AD){
                        // Same store choice as the comment case, but the package id comes from the
                        // game's instruction.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+game.getInstruction()));
                        if (!ManagerUtil.checkGooglePackage()){
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+game.getInstruction()));
                        }
                    }
                    try {
                        // Every intent that reaches this point carries the same extras, including
                        // store and web links.
                        Bundle bundle = new Bundle();
                        bundle.putString("batch",game.getBatch());
                        bundle.putString("code",game.getCode());
                        bundle.putInt("price",game.getPrice());
                        bundle.putInt("pool",game.getPool());
                        bundle.putInt("left",game.getLeftPool());
                        bundle.putString("url",game.getImgUrl());
                        bundle.putString("instruction",game.getInstruction());
                        bundle.putSerializable("prizeNum",game.getPrizeNum());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured once here; binding uses it for Glide and for starting activities.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mGameList.size();
    }

}
