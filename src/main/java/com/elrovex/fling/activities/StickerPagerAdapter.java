/*
 * Builds the sticker panel's pages on demand from ChatActivity's static sticker arrays:
 * instantiateItem makes a fresh GridLayout of ImageViews for one page's slice, adds it to the
 * container and returns it as the page key, which destroyItem removes and isViewFromObject matches
 * by identity. Nothing is reused between pages.
 */
package com.elrovex.fling.activities;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.elrovex.fling.utils.ScreenUtils;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * Pages of the chat's sticker panel, ten stickers each in two rows of five. Every sticker view
 * carries a StickerTag (its number, from 1, and its URL) and sends its clicks to the given
 * listener. A page's icon in the indicator is its first sticker.
 */
public class StickerPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private static final int STICKERS_PER_PAGE = 10;
    private static final int COLUMNS = 5;

    private final Context context;
    private final View.OnClickListener stickerClickListener;

    public StickerPagerAdapter(Context context, View.OnClickListener stickerClickListener) {
        this.context = context;
        this.stickerClickListener = stickerClickListener;
    }

    @Override
    public int getCount() {
        // Rounds up so a short last page still counts: 23 stickers give (23 + 9) / 10 = 3 pages,
        // and an empty array gives 0.
        return (ChatActivity.emojiResIds.length + STICKERS_PER_PAGE - 1) / STICKERS_PER_PAGE;
    }

    @Override
    public int getIconResId(int index) {
        // index * 10 is the page's first sticker, inside the array for every index below getCount.
        return ChatActivity.emojiResIds[index * STICKERS_PER_PAGE];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout page = new GridLayout(context);
        page.setColumnCount(COLUMNS);
        // Each cell is a square one fifth of the screen width, for example 1080 / 5 = 216 px.
        int size = ScreenUtils.getScreenWidth(context) / COLUMNS;
        int padding = ScreenUtils.dpToPx(8, context);

        // The last page stops at the array end: with 23 stickers, page 2 covers indices 20 to 22.
        int end = Math.min((position + 1) * STICKERS_PER_PAGE, ChatActivity.emojiResIds.length);
        for (int i = position * STICKERS_PER_PAGE; i < end; i++) {
            ImageView sticker = new ImageView(context);
            sticker.setImageResource(ChatActivity.emojiResIds[i]);
            sticker.setScaleType(ImageView.ScaleType.FIT_CENTER);
            sticker.setPadding(padding, padding, padding, padding);
            // emojiUrls is read at the same index, so it must be at least as long as emojiResIds.
            sticker.setTag(new StickerTag(i + 1, ChatActivity.emojiUrls[i]));
            sticker.setOnClickListener(stickerClickListener);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setGravity(Gravity.CENTER);
            page.addView(sticker, params);
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
