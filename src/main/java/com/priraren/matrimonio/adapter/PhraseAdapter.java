/*
 * Binds each Phrase in the list to a phrase_row view that the list may recycle. getView inflates a
 * row only when none is passed in, caches its child views in a ViewHolder stored as the view's
 * tag, and then resets title, image, ripple, description and share button from the phrase at that
 * position. The description's expanded state lives in the phrase's selected flag: it is restored
 * on bind and written back through a listener. The share button hands the phrase text to the
 * hosting MainActivity.
 */
package com.priraren.matrimonio.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.priraren.matrimonio.R;
import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.custom.RippleLayout;
import com.priraren.matrimonio.custom.TextViewExpandableAnimation;
import com.priraren.matrimonio.model.Phrase;
import com.priraren.matrimonio.util.DebouncedClickListener;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

public final class PhraseAdapter extends ArrayAdapter<Phrase> {

    private List<Phrase> phrases;
    /**
     * Cast from the constructor argument, so the adapter only works inside MainActivity; any other
     * FragmentActivity fails with a ClassCastException at construction. It is used to inflate rows
     * and to call shareText.
     */
    private final MainActivity activity;

    public PhraseAdapter(FragmentActivity activity, List<Phrase> list) {

        super(activity, R.layout.phrase_row, list);
        // Keeps a reference to the same list given to ArrayAdapter; getView reads positions from
        // it directly.
        phrases = list;

        this.activity = (MainActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list; the lint warning for this is suppressed above.
            convertView = activity.getLayoutInflater().inflate(R.layout.phrase_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setTitleView(convertView.findViewById(R.id.title_view));
            viewHolder.setRippleLayout(convertView.findViewById(R.id.ripple_layout));
            viewHolder.setImageView(convertView.findViewById(R.id.image_view));
            viewHolder.setDescriptionView(convertView.findViewById(R.id.description_view));
            viewHolder.setShareButton(convertView.findViewById(R.id.share_button));

            // Storing the holder as the tag lets later calls with this recycled view skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder != null) {

            // Each branch below sets both the shown and the hidden state of every child, because a
            // recycled row still carries whatever the previously bound phrase left on it.
            Phrase phrase = phrases.get(position);
            if (phrase != null) {

                // label is null or blank
                if (phrase.getLabel() == null || StringsKt.isBlank(phrase.getLabel())) {

                    // Blank covers whitespace-only labels too, so a label of only spaces hides the
                    // title. The image's content description is cleared so accessibility does not
                    // read a stale label.
                    if (viewHolder.getTitleView() != null) {
                        viewHolder.getTitleView().setVisibility(View.GONE);
                    }
                    if (viewHolder.getTitleView() != null) {
                        viewHolder.getTitleView().setText("");
                    }
                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setContentDescription("");
                    }
                } else {

                    if (viewHolder.getTitleView() != null) {
                        viewHolder.getTitleView().setText(phrase.getLabel());
                    }
                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setContentDescription(phrase.getLabel());
                    }
                    if (viewHolder.getTitleView() != null) {
                        viewHolder.getTitleView().setVisibility(View.VISIBLE);
                    }
                }

                // A present resource id shows the image and enables the touch ripple on its
                // container.
                if (phrase.getResourceId() != null) {

                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setImageResource(phrase.getResourceId());
                    }
                    if (viewHolder.getRippleLayout() != null) {
                        viewHolder.getRippleLayout().setCanRipple(true);
                    }
                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.getRippleLayout() != null) {
                        viewHolder.getRippleLayout().setVisibility(View.VISIBLE);
                    }
                } else {

                    // No image: hide both the ripple container and the image, and drop the old
                    // drawable so the recycled row does not keep the previous phrase's picture.
                    if (viewHolder.getRippleLayout() != null) {
                        viewHolder.getRippleLayout().setVisibility(View.GONE);
                    }
                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setVisibility(View.GONE);
                    }
                    if (viewHolder.getImageView() != null) {
                        viewHolder.getImageView().setImageDrawable(null);
                    }
                }

                // text is null or blank
                if (phrase.getText() == null || StringsKt.isBlank(phrase.getText())) {

                    // No text also means nothing to share, so the share button is hidden and its
                    // listener removed, leaving no click path to an earlier phrase.
                    if (viewHolder.getDescriptionView() != null) {
                        viewHolder.getDescriptionView().setVisibility(View.GONE);
                    }
                    if (viewHolder.getDescriptionView() != null) {
                        viewHolder.getDescriptionView().setText("");
                    }

                    if (viewHolder.getShareButton() != null) {
                        viewHolder.getShareButton().setVisibility(View.GONE);
                    }

                    if (viewHolder.getShareButton() != null) {
                        viewHolder.getShareButton().setOnClickListener(null);
                    }
                } else {

                    if (viewHolder.getDescriptionView() != null) {

                        CharSequence text = phrase.getText();
                        if (text == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        viewHolder.getDescriptionView().setText(text);
                    }

                    if (viewHolder.getDescriptionView() != null) {
                        // Restores the expanded or collapsed state this phrase had when it was
                        // last shown, so scrolling away and back keeps it.
                        viewHolder.getDescriptionView().setExpanded(phrase.getSelected());
                    }

                    if (viewHolder.getDescriptionView() != null) {
                        // Replaced on every bind so the listener captures this position's phrase;
                        // a user toggle is stored in the phrase's selected flag, which setExpanded
                        // reads on the next bind.
                        viewHolder.getDescriptionView()
                                .setOnStateChangeListener(new TextViewExpandableAnimation.OnStateChangeListener() {
                                    @Override
                                    public void onExpandedChange(boolean isExpanded) {

                                        phrase.setSelected(isExpanded);
                                    }
                                });
                    }

                    if (viewHolder.getDescriptionView() != null) {
                        viewHolder.getDescriptionView().setVisibility(View.VISIBLE);
                    }

                    if (viewHolder.getShareButton() != null) {
                        // The click goes through DebouncedClickListener and shares the text as a
                        // String, with String.valueOf converting the CharSequence.
                        viewHolder.getShareButton().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                activity.shareText(String.valueOf(phrase.getText()));
                            }
                        }));
                    }

                    if (viewHolder.getShareButton() != null) {
                        viewHolder.getShareButton().setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return convertView;

    }

    /**
     * Caches the five child views found once per inflated row; any of them may be null if the
     * layout lacks the id, which is why getView checks each before use.
     */
    static final class ViewHolder {

        private AppCompatTextView titleView;
        private RippleLayout rippleLayout;
        private AppCompatImageView imageView;
        private TextViewExpandableAnimation descriptionView;
        private MaterialButton shareButton;


        public final TextViewExpandableAnimation getDescriptionView() {

            return descriptionView;
        }

        public final void setImageView(AppCompatImageView aImageView) {

            imageView = aImageView;
        }

        public final void setTitleView(AppCompatTextView aTitleView) {

            titleView = aTitleView;
        }

        public final void setRippleLayout(RippleLayout aRippleLayout) {

            rippleLayout = aRippleLayout;
        }

        public final void setDescriptionView(TextViewExpandableAnimation aDescriptionView) {

            descriptionView = aDescriptionView;
        }

        public final void setShareButton(MaterialButton aShareButton) {

            shareButton = aShareButton;
        }

        public final AppCompatImageView getImageView() {

            return imageView;
        }

        public final RippleLayout getRippleLayout() {

            return rippleLayout;
        }

        public final MaterialButton getShareButton() {

            return shareButton;
        }

        public final AppCompatTextView getTitleView() {

            return titleView;
        }
    }
}
