package com.priraren.matrimonio;

/** The view ids that the code looks up, as R has them. */
public final class ViewIds {

    public static final int add_action_button = R.id.add_action_button;
    public static final int add_fab = R.id.add_fab;
    public static final int amazement_dropdown = R.id.amazement_dropdown;
    public static final int date_edit = R.id.date_edit;
    public static final int date_input_layout = R.id.date_input_layout;
    public static final int date_text = R.id.date_text;
    public static final int empty_view = R.id.empty_view;
    public static final int description_view = R.id.description_view;
    public static final int image_view = R.id.image_view;
    public static final int lockable_scroll_view = R.id.lockable_scroll_view;
    public static final int marriage_recycler_view = R.id.marriage_recycler_view;
    public static final int money_edit = R.id.money_edit;
    public static final int money_text = R.id.money_text;
    public static final int money_text_view = R.id.money_text_view;
    public static final int name1_edit = R.id.name1_edit;
    public static final int name2_edit = R.id.name2_edit;
    public static final int name_text = R.id.name_text;
    public static final int note_edit = R.id.note_edit;
    public static final int note_text = R.id.note_text;
    public static final int numbers_adults_picker = R.id.numbers_adults_picker;
    public static final int numbers_children_picker = R.id.numbers_children_picker;
    public static final int refresh_fab = R.id.refresh_fab;
    public static final int relationship_dropdown = R.id.relationship_dropdown;
    public static final int restaurant_cost_picker = R.id.restaurant_cost_picker;
    public static final int ripple_layout = R.id.ripple_layout;
    public static final int share_button = R.id.share_button;
    public static final int share_fab = R.id.share_fab;
    public static final int time_edit = R.id.time_edit;
    public static final int time_input_layout = R.id.time_input_layout;
    public static final int time_text = R.id.time_text;
    public static final int title_view = R.id.title_view;
    public static final int wedding_option = R.id.wedding_option;
    public static final int witness_checkbox = R.id.witness_checkbox;

    private ViewIds() {
    }
}
