package app.resources;

import com.spark.onetenenterprises.R;

/**
 * The custom views' attribute sets, as aapt makes them from res/values/attrs.xml. The views read
 * them by index: CustomTextView 0 font asset path; CustomHeaderView 0 background colour, 1 title;
 * MenuItemView 0 icon, 1 value, 2 option, 3 type.
 */
public final class StyleableAttributes {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int[] CustomHeaderView = R.styleable.CustomHeaderView;
    public static final int[] MenuItemView = R.styleable.MenuItemView;
}
