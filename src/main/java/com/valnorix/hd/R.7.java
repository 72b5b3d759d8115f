package com.valnorix.hd;

public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a CircleFlowIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_activeColor com.valnorix.hd:activeColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_activeType com.valnorix.hd:activeType}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_centered com.valnorix.hd:centered}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_drawLine com.valnorix.hd:drawLine}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_fadeOut com.valnorix.hd:fadeOut}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_fillColor com.valnorix.hd:fillColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_inactiveColor com.valnorix.hd:inactiveColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_inactiveType com.valnorix.hd:inactiveType}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_radius com.valnorix.hd:radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_snap com.valnorix.hd:snap}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_spacing com.valnorix.hd:spacing}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleFlowIndicator_strokeColor com.valnorix.hd:strokeColor}</code></td><td></td></tr>
         * </table>
         * @see #CircleFlowIndicator_activeColor
         * @see #CircleFlowIndicator_activeType
         * @see #CircleFlowIndicator_centered
         * @see #CircleFlowIndicator_drawLine
         * @see #CircleFlowIndicator_fadeOut
         * @see #CircleFlowIndicator_fillColor
         * @see #CircleFlowIndicator_inactiveColor
         * @see #CircleFlowIndicator_inactiveType
         * @see #CircleFlowIndicator_radius
         * @see #CircleFlowIndicator_snap
         * @see #CircleFlowIndicator_spacing
         * @see #CircleFlowIndicator_strokeColor
         */
        public static final int[] CircleFlowIndicator = {
                0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
                0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045
        };
        public static final int CircleFlowIndicator_activeColor = 4;
        public static final int CircleFlowIndicator_activeType = 10;
        public static final int CircleFlowIndicator_centered = 7;
        public static final int CircleFlowIndicator_drawLine = 3;
        public static final int CircleFlowIndicator_fadeOut = 8;
        public static final int CircleFlowIndicator_fillColor = 0;
        public static final int CircleFlowIndicator_inactiveColor = 5;
        public static final int CircleFlowIndicator_inactiveType = 9;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_snap = 11;
        public static final int CircleFlowIndicator_spacing = 6;
        public static final int CircleFlowIndicator_strokeColor = 1;
        /**
         * Attributes that can be used with a Gallery.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Gallery_android_galleryItemBackground android:galleryItemBackground}</code></td><td></td></tr>
         * </table>
         * @see #Gallery_android_galleryItemBackground
         */
        public static final int[] Gallery = {
                0x0101004c
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
         * attribute's value can be found in the {@link #Gallery} array.
         * @attr name android:galleryItemBackground
         */
        public static final int Gallery_android_galleryItemBackground = 0;
        /**
         * Attributes that can be used with a GoShopoingcartView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GoShopoingcartView_imageResouce com.valnorix.hd:imageResouce}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoShopoingcartView_textBackground com.valnorix.hd:textBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoShopoingcartView_textNumColor com.valnorix.hd:textNumColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoShopoingcartView_textNumSize com.valnorix.hd:textNumSize}</code></td><td></td></tr>
         * </table>
         * @see #GoShopoingcartView_imageResouce
         * @see #GoShopoingcartView_textBackground
         * @see #GoShopoingcartView_textNumColor
         * @see #GoShopoingcartView_textNumSize
         */
        public static final int[] GoShopoingcartView = {
                0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025
        };
        /**
         * <p>This is the offset for the {@link #GoShopoingcartView imageResouce}
         * attribute's value.
         * @attr name com.valnorix.hd:imageResouce
         */
        public static final int GoShopoingcartView_imageResouce = 1;
        /**
         * <p>This is the offset for the {@link #GoShopoingcartView textBackground}
         * attribute's value.
         * @attr name com.valnorix.hd:textBackground
         */
        public static final int GoShopoingcartView_textBackground = 2;
        /**
         * <p>This is the offset for the {@link #GoShopoingcartView textNumColor}
         * attribute's value.
         * @attr name com.valnorix.hd:textNumColor
         */
        public static final int GoShopoingcartView_textNumColor = 0;
        /**
         * <p>This is the offset for the {@link #GoShopoingcartView textNumSize}
         * attribute's value.
         * @attr name com.valnorix.hd:textNumSize
         */
        public static final int GoShopoingcartView_textNumSize = 3;
        /**
         * Attributes that can be used with a GoodsSizeTableView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_ContentTextColor com.valnorix.hd:ContentTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_ContentTextSize com.valnorix.hd:ContentTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_IntervalToLabel com.valnorix.hd:IntervalToLabel}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_LabelHeight com.valnorix.hd:LabelHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_LableBackColor com.valnorix.hd:LableBackColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_LableTextColor com.valnorix.hd:LableTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_LableTextSize com.valnorix.hd:LableTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_SizeTextColor com.valnorix.hd:SizeTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #GoodsSizeTableView_TableMaxColumn com.valnorix.hd:TableMaxColumn}</code></td><td></td></tr>
         * </table>
         * @see #GoodsSizeTableView_ContentTextColor
         * @see #GoodsSizeTableView_ContentTextSize
         * @see #GoodsSizeTableView_IntervalToLabel
         * @see #GoodsSizeTableView_LabelHeight
         * @see #GoodsSizeTableView_LableBackColor
         * @see #GoodsSizeTableView_LableTextColor
         * @see #GoodsSizeTableView_LableTextSize
         * @see #GoodsSizeTableView_SizeTextColor
         * @see #GoodsSizeTableView_TableMaxColumn
         */
        public static final int[] GoodsSizeTableView = {
                0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d,
                0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
                0x7f010072
        };
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView ContentTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:ContentTextColor
         */
        public static final int GoodsSizeTableView_ContentTextColor = 4;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView ContentTextSize}
         * attribute's value.
         * @attr name com.valnorix.hd:ContentTextSize
         */
        public static final int GoodsSizeTableView_ContentTextSize = 3;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView IntervalToLabel}
         * attribute's value.
         * @attr name com.valnorix.hd:IntervalToLabel
         */
        public static final int GoodsSizeTableView_IntervalToLabel = 8;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView LabelHeight}
         * attribute's value.
         * @attr name com.valnorix.hd:LabelHeight
         */
        public static final int GoodsSizeTableView_LabelHeight = 7;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView LableBackColor}
         * attribute's value.
         * @attr name com.valnorix.hd:LableBackColor
         */
        public static final int GoodsSizeTableView_LableBackColor = 1;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView LableTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:LableTextColor
         */
        public static final int GoodsSizeTableView_LableTextColor = 0;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView LableTextSize}
         * attribute's value.
         * @attr name com.valnorix.hd:LableTextSize
         */
        public static final int GoodsSizeTableView_LableTextSize = 2;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView SizeTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:SizeTextColor
         */
        public static final int GoodsSizeTableView_SizeTextColor = 5;
        /**
         * <p>This is the offset for the {@link #GoodsSizeTableView TableMaxColumn}
         * attribute's value.
         * @attr name com.valnorix.hd:TableMaxColumn
         */
        public static final int GoodsSizeTableView_TableMaxColumn = 6;
        /**
         * Attributes that can be used with a HighLightTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #HighLightTextView_highLightText com.valnorix.hd:highLightText}</code></td><td></td></tr>
         * <tr><td><code>{@link #HighLightTextView_highLightTextColor com.valnorix.hd:highLightTextColor}</code></td><td></td></tr>
         * </table>
         * @see #HighLightTextView_highLightText
         * @see #HighLightTextView_highLightTextColor
         */
        public static final int[] HighLightTextView = {
                0x7f010068, 0x7f010069
        };
        /**
         * <p>This is the offset for the {@link #HighLightTextView highLightText}
         * attribute's value.
         * @attr name com.valnorix.hd:highLightText
         */
        public static final int HighLightTextView_highLightText = 0;
        /**
         * <p>This is the offset for the {@link #HighLightTextView highLightTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:highLightTextColor
         */
        public static final int HighLightTextView_highLightTextColor = 1;
        /**
         * Attributes that can be used with a HomeBannerAdView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #HomeBannerAdView_autoFlip com.valnorix.hd:autoFlip}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_indicator_visible com.valnorix.hd:indicator_visible}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_itemWidthPercent com.valnorix.hd:itemWidthPercent}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_loop com.valnorix.hd:loop}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_maskColor com.valnorix.hd:maskColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_msgType com.valnorix.hd:msgType}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeBannerAdView_pageMargin com.valnorix.hd:pageMargin}</code></td><td></td></tr>
         * </table>
         * @see #HomeBannerAdView_autoFlip
         * @see #HomeBannerAdView_indicator_visible
         * @see #HomeBannerAdView_itemWidthPercent
         * @see #HomeBannerAdView_loop
         * @see #HomeBannerAdView_maskColor
         * @see #HomeBannerAdView_msgType
         * @see #HomeBannerAdView_pageMargin
         */
        public static final int[] HomeBannerAdView = {
                0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
                0x7f01002e, 0x7f01002f, 0x7f010030
        };
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView autoFlip}
         * attribute's value.
         * @attr name com.valnorix.hd:autoFlip
         */
        public static final int HomeBannerAdView_autoFlip = 0;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView indicator_visible}
         * attribute's value.
         * @attr name com.valnorix.hd:indicator_visible
         */
        public static final int HomeBannerAdView_indicator_visible = 5;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView itemWidthPercent}
         * attribute's value.
         * @attr name com.valnorix.hd:itemWidthPercent
         */
        public static final int HomeBannerAdView_itemWidthPercent = 2;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView loop}
         * attribute's value.
         * @attr name com.valnorix.hd:loop
         */
        public static final int HomeBannerAdView_loop = 6;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView maskColor}
         * attribute's value.
         * @attr name com.valnorix.hd:maskColor
         */
        public static final int HomeBannerAdView_maskColor = 3;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView msgType}
         * attribute's value.
         * @attr name com.valnorix.hd:msgType
         */
        public static final int HomeBannerAdView_msgType = 4;
        /**
         * <p>This is the offset for the {@link #HomeBannerAdView pageMargin}
         * attribute's value.
         * @attr name com.valnorix.hd:pageMargin
         */
        public static final int HomeBannerAdView_pageMargin = 1;
        /**
         * Attributes that can be used with a HomeTabView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #HomeTabView_animation com.valnorix.hd:animation}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_customIndex com.valnorix.hd:customIndex}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_customResId com.valnorix.hd:customResId}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_defaultColor com.valnorix.hd:defaultColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_gapWidth com.valnorix.hd:gapWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_lineBeyond com.valnorix.hd:lineBeyond}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_lineColor com.valnorix.hd:lineColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_lineWidth com.valnorix.hd:lineWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_selectColor com.valnorix.hd:selectColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_tabTextSize com.valnorix.hd:tabTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #HomeTabView_zoomScale com.valnorix.hd:zoomScale}</code></td><td></td></tr>
         * </table>
         * @see #HomeTabView_animation
         * @see #HomeTabView_customIndex
         * @see #HomeTabView_customResId
         * @see #HomeTabView_defaultColor
         * @see #HomeTabView_gapWidth
         * @see #HomeTabView_lineBeyond
         * @see #HomeTabView_lineColor
         * @see #HomeTabView_lineWidth
         * @see #HomeTabView_selectColor
         * @see #HomeTabView_tabTextSize
         * @see #HomeTabView_zoomScale
         */
        public static final int[] HomeTabView = {
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021
        };
        /**
         * <p>This is the offset for the {@link #HomeTabView animation}
         * attribute's value.
         * @attr name com.valnorix.hd:animation
         */
        public static final int HomeTabView_animation = 3;
        /**
         * <p>This is the offset for the {@link #HomeTabView customIndex}
         * attribute's value.
         * @attr name com.valnorix.hd:customIndex
         */
        public static final int HomeTabView_customIndex = 10;
        /**
         * <p>This is the offset for the {@link #HomeTabView customResId}
         * attribute's value.
         * @attr name com.valnorix.hd:customResId
         */
        public static final int HomeTabView_customResId = 9;
        /**
         * <p>This is the offset for the {@link #HomeTabView defaultColor}
         * attribute's value.
         * @attr name com.valnorix.hd:defaultColor
         */
        public static final int HomeTabView_defaultColor = 0;
        /**
         * <p>This is the offset for the {@link #HomeTabView gapWidth}
         * attribute's value.
         * @attr name com.valnorix.hd:gapWidth
         */
        public static final int HomeTabView_gapWidth = 5;
        /**
         * <p>This is the offset for the {@link #HomeTabView lineBeyond}
         * attribute's value.
         * @attr name com.valnorix.hd:lineBeyond
         */
        public static final int HomeTabView_lineBeyond = 6;
        /**
         * <p>This is the offset for the {@link #HomeTabView lineColor}
         * attribute's value.
         * @attr name com.valnorix.hd:lineColor
         */
        public static final int HomeTabView_lineColor = 2;
        /**
         * <p>This is the offset for the {@link #HomeTabView lineWidth}
         * attribute's value.
         * @attr name com.valnorix.hd:lineWidth
         */
        public static final int HomeTabView_lineWidth = 7;
        /**
         * <p>This is the offset for the {@link #HomeTabView selectColor}
         * attribute's value.
         * @attr name com.valnorix.hd:selectColor
         */
        public static final int HomeTabView_selectColor = 1;
        /**
         * <p>This is the offset for the {@link #HomeTabView tabTextSize}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextSize
         */
        public static final int HomeTabView_tabTextSize = 4;
        /**
         * <p>This is the offset for the {@link #HomeTabView zoomScale}
         * attribute's value.
         * @attr name com.valnorix.hd:zoomScale
         */
        public static final int HomeTabView_zoomScale = 8;
        /**
         * Attributes that can be used with a HorizontalListView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #HorizontalListView_android_divider android:divider}</code></td><td></td></tr>
         * <tr><td><code>{@link #HorizontalListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td></td></tr>
         * <tr><td><code>{@link #HorizontalListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td><td></td></tr>
         * <tr><td><code>{@link #HorizontalListView_dWidth com.valnorix.hd:dWidth}</code></td><td></td></tr>
         * </table>
         * @see #HorizontalListView_android_divider
         * @see #HorizontalListView_android_fadingEdgeLength
         * @see #HorizontalListView_android_requiresFadingEdge
         * @see #HorizontalListView_dWidth
         */
        public static final int[] HorizontalListView = {
                0x010100e0, 0x01010129, 0x010103a5, 0x7f01004d
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#divider}
         * attribute's value can be found in the {@link #HorizontalListView} array.
         * @attr name android:divider
         */
        public static final int HorizontalListView_android_divider = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
         * attribute's value can be found in the {@link #HorizontalListView} array.
         * @attr name android:fadingEdgeLength
         */
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
         * attribute's value can be found in the {@link #HorizontalListView} array.
         * @attr name android:requiresFadingEdge
         */
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        /**
         * <p>This is the offset for the {@link #HorizontalListView dWidth}
         * attribute's value.
         * @attr name com.valnorix.hd:dWidth
         */
        public static final int HorizontalListView_dWidth = 3;
        /**
         * Attributes that can be used with a LableTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #LableTextView_contentColor com.valnorix.hd:contentColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_contentMaxLength com.valnorix.hd:contentMaxLength}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_contentSize com.valnorix.hd:contentSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_contentText com.valnorix.hd:contentText}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_lableColor com.valnorix.hd:lableColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_lableMaxLength com.valnorix.hd:lableMaxLength}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_lablepadding com.valnorix.hd:lablepadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_lableSize com.valnorix.hd:lableSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #LableTextView_lableText com.valnorix.hd:lableText}</code></td><td></td></tr>
         * </table>
         * @see #LableTextView_contentColor
         * @see #LableTextView_contentMaxLength
         * @see #LableTextView_contentSize
         * @see #LableTextView_contentText
         * @see #LableTextView_lableColor
         * @see #LableTextView_lableMaxLength
         * @see #LableTextView_lablepadding
         * @see #LableTextView_lableSize
         * @see #LableTextView_lableText
         */
        public static final int[] LableTextView = {
                0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
                0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
                0x7f010039
        };
        /**
         * <p>This is the offset for the {@link #LableTextView contentColor}
         * attribute's value.
         * @attr name com.valnorix.hd:contentColor
         */
        public static final int LableTextView_contentColor = 5;
        /**
         * <p>This is the offset for the {@link #LableTextView contentMaxLength}
         * attribute's value.
         * @attr name com.valnorix.hd:contentMaxLength
         */
        public static final int LableTextView_contentMaxLength = 8;
        /**
         * <p>This is the offset for the {@link #LableTextView contentSize}
         * attribute's value.
         * @attr name com.valnorix.hd:contentSize
         */
        public static final int LableTextView_contentSize = 6;
        /**
         * <p>This is the offset for the {@link #LableTextView contentText}
         * attribute's value.
         * @attr name com.valnorix.hd:contentText
         */
        public static final int LableTextView_contentText = 4;
        /**
         * <p>This is the offset for the {@link #LableTextView lableColor}
         * attribute's value.
         * @attr name com.valnorix.hd:lableColor
         */
        public static final int LableTextView_lableColor = 1;
        /**
         * <p>This is the offset for the {@link #LableTextView lableMaxLength}
         * attribute's value.
         * @attr name com.valnorix.hd:lableMaxLength
         */
        public static final int LableTextView_lableMaxLength = 7;
        /**
         * <p>This is the offset for the {@link #LableTextView lablepadding}
         * attribute's value.
         * @attr name com.valnorix.hd:lablepadding
         */
        public static final int LableTextView_lablepadding = 3;
        /**
         * <p>This is the offset for the {@link #LableTextView lableSize}
         * attribute's value.
         * @attr name com.valnorix.hd:lableSize
         */
        public static final int LableTextView_lableSize = 2;
        /**
         * <p>This is the offset for the {@link #LableTextView lableText}
         * attribute's value.
         * @attr name com.valnorix.hd:lableText
         */
        public static final int LableTextView_lableText = 0;
        /**
         * Attributes that can be used with a MLSFontTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MLSFontTextView_drawableLeftTopMargin com.valnorix.hd:drawableLeftTopMargin}</code></td><td></td></tr>
         * </table>
         * @see #MLSFontTextView_drawableLeftTopMargin
         */
        public static final int[] MLSFontTextView = {
                0x7f010056
        };
        /**
         * <p>This is the offset for the {@link #MLSFontTextView drawableLeftTopMargin}
         * attribute's value.
         * @attr name com.valnorix.hd:drawableLeftTopMargin
         */
        public static final int MLSFontTextView_drawableLeftTopMargin = 0;
        /**
         * Attributes that can be used with a MainTabButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MainTabButton_normalDrawable com.valnorix.hd:normalDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButton_normalTxtColor com.valnorix.hd:normalTxtColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButton_pressedDrawable com.valnorix.hd:pressedDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButton_pressedTxtColor com.valnorix.hd:pressedTxtColor}</code></td><td></td></tr>
         * </table>
         * @see #MainTabButton_normalDrawable
         * @see #MainTabButton_normalTxtColor
         * @see #MainTabButton_pressedDrawable
         * @see #MainTabButton_pressedTxtColor
         */
        public static final int[] MainTabButton = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
         * <p>This is the offset for the {@link #MainTabButton normalDrawable}
         * attribute's value.
         * @attr name com.valnorix.hd:normalDrawable
         */
        public static final int MainTabButton_normalDrawable = 0;
        /**
         * <p>This is the offset for the {@link #MainTabButton normalTxtColor}
         * attribute's value.
         * @attr name com.valnorix.hd:normalTxtColor
         */
        public static final int MainTabButton_normalTxtColor = 2;
        /**
         * <p>This is the offset for the {@link #MainTabButton pressedDrawable}
         * attribute's value.
         * @attr name com.valnorix.hd:pressedDrawable
         */
        public static final int MainTabButton_pressedDrawable = 1;
        /**
         * <p>This is the offset for the {@link #MainTabButton pressedTxtColor}
         * attribute's value.
         * @attr name com.valnorix.hd:pressedTxtColor
         */
        public static final int MainTabButton_pressedTxtColor = 3;
        /**
         * Attributes that can be used with a MainTabButtonWithIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentNormalDrawable com.valnorix.hd:contentNormalDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentNormalTxtColor com.valnorix.hd:contentNormalTxtColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentPressedDrawable com.valnorix.hd:contentPressedDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentPressedTxtColor com.valnorix.hd:contentPressedTxtColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentTxt com.valnorix.hd:contentTxt}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_contentTxtSize com.valnorix.hd:contentTxtSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_indicatorDrawable com.valnorix.hd:indicatorDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_indicatorHasText com.valnorix.hd:indicatorHasText}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_indicatorLocation com.valnorix.hd:indicatorLocation}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_indicatorXOffset com.valnorix.hd:indicatorXOffset}</code></td><td></td></tr>
         * <tr><td><code>{@link #MainTabButtonWithIndicator_indicatorYOffset com.valnorix.hd:indicatorYOffset}</code></td><td></td></tr>
         * </table>
         * @see #MainTabButtonWithIndicator_contentNormalDrawable
         * @see #MainTabButtonWithIndicator_contentNormalTxtColor
         * @see #MainTabButtonWithIndicator_contentPressedDrawable
         * @see #MainTabButtonWithIndicator_contentPressedTxtColor
         * @see #MainTabButtonWithIndicator_contentTxt
         * @see #MainTabButtonWithIndicator_contentTxtSize
         * @see #MainTabButtonWithIndicator_indicatorDrawable
         * @see #MainTabButtonWithIndicator_indicatorHasText
         * @see #MainTabButtonWithIndicator_indicatorLocation
         * @see #MainTabButtonWithIndicator_indicatorXOffset
         * @see #MainTabButtonWithIndicator_indicatorYOffset
         */
        public static final int[] MainTabButtonWithIndicator = {
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentNormalDrawable}
         * attribute's value.
         * @attr name com.valnorix.hd:contentNormalDrawable
         */
        public static final int MainTabButtonWithIndicator_contentNormalDrawable = 0;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentNormalTxtColor}
         * attribute's value.
         * @attr name com.valnorix.hd:contentNormalTxtColor
         */
        public static final int MainTabButtonWithIndicator_contentNormalTxtColor = 2;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentPressedDrawable}
         * attribute's value.
         * @attr name com.valnorix.hd:contentPressedDrawable
         */
        public static final int MainTabButtonWithIndicator_contentPressedDrawable = 1;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentPressedTxtColor}
         * attribute's value.
         * @attr name com.valnorix.hd:contentPressedTxtColor
         */
        public static final int MainTabButtonWithIndicator_contentPressedTxtColor = 3;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentTxt}
         * attribute's value.
         * @attr name com.valnorix.hd:contentTxt
         */
        public static final int MainTabButtonWithIndicator_contentTxt = 4;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator contentTxtSize}
         * attribute's value.
         * @attr name com.valnorix.hd:contentTxtSize
         */
        public static final int MainTabButtonWithIndicator_contentTxtSize = 5;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator indicatorDrawable}
         * attribute's value.
         * @attr name com.valnorix.hd:indicatorDrawable
         */
        public static final int MainTabButtonWithIndicator_indicatorDrawable = 6;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator indicatorHasText}
         * attribute's value.
         * @attr name com.valnorix.hd:indicatorHasText
         */
        public static final int MainTabButtonWithIndicator_indicatorHasText = 9;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator indicatorLocation}
         * attribute's value.
         * @attr name com.valnorix.hd:indicatorLocation
         */
        public static final int MainTabButtonWithIndicator_indicatorLocation = 10;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator indicatorXOffset}
         * attribute's value.
         * @attr name com.valnorix.hd:indicatorXOffset
         */
        public static final int MainTabButtonWithIndicator_indicatorXOffset = 7;
        /**
         * <p>This is the offset for the {@link #MainTabButtonWithIndicator indicatorYOffset}
         * attribute's value.
         * @attr name com.valnorix.hd:indicatorYOffset
         */
        public static final int MainTabButtonWithIndicator_indicatorYOffset = 8;
        /**
         * Attributes that can be used with a ValnorixShowView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ValnorixShowView_normalTextColor com.valnorix.hd:normalTextColor}</code></td><td></td></tr>
         * </table>
         * @see #ValnorixShowView_normalTextColor
         */
        public static final int[] ValnorixShowView = {
                0x7f010026
        };
        /**
         * <p>This is the offset for the {@link #ValnorixShowView normalTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:normalTextColor
         */
        public static final int ValnorixShowView_normalTextColor = 0;
        /**
         * Attributes that can be used with a PagerTab.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PagerTab_tabAnimation com.valnorix.hd:tabAnimation}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabBackground com.valnorix.hd:tabBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabDividerColor com.valnorix.hd:tabDividerColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabDividerPadding com.valnorix.hd:tabDividerPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabDividerWidth com.valnorix.hd:tabDividerWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabIndicatorColor com.valnorix.hd:tabIndicatorColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabIndicatorHeight com.valnorix.hd:tabIndicatorHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextColorPrimary com.valnorix.hd:tabTextColorPrimary}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextColorSecondary com.valnorix.hd:tabTextColorSecondary}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextColorTertiary com.valnorix.hd:tabTextColorTertiary}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextDecollator com.valnorix.hd:tabTextDecollator}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextFontSize com.valnorix.hd:tabTextFontSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextPaddingBottom com.valnorix.hd:tabTextPaddingBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextPaddingLeft com.valnorix.hd:tabTextPaddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextPaddingRight com.valnorix.hd:tabTextPaddingRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabTextPaddingTop com.valnorix.hd:tabTextPaddingTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #PagerTab_tabZoomScale com.valnorix.hd:tabZoomScale}</code></td><td></td></tr>
         * </table>
         * @see #PagerTab_tabAnimation
         * @see #PagerTab_tabBackground
         * @see #PagerTab_tabDividerColor
         * @see #PagerTab_tabDividerPadding
         * @see #PagerTab_tabDividerWidth
         * @see #PagerTab_tabIndicatorColor
         * @see #PagerTab_tabIndicatorHeight
         * @see #PagerTab_tabTextColorPrimary
         * @see #PagerTab_tabTextColorSecondary
         * @see #PagerTab_tabTextColorTertiary
         * @see #PagerTab_tabTextDecollator
         * @see #PagerTab_tabTextFontSize
         * @see #PagerTab_tabTextPaddingBottom
         * @see #PagerTab_tabTextPaddingLeft
         * @see #PagerTab_tabTextPaddingRight
         * @see #PagerTab_tabTextPaddingTop
         * @see #PagerTab_tabZoomScale
         */
        public static final int[] PagerTab = {
                0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a,
                0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e,
                0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
                0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066,
                0x7f010067
        };
        /**
         * <p>This is the offset for the {@link #PagerTab tabAnimation}
         * attribute's value.
         * @attr name com.valnorix.hd:tabAnimation
         */
        public static final int PagerTab_tabAnimation = 2;
        /**
         * <p>This is the offset for the {@link #PagerTab tabBackground}
         * attribute's value.
         * @attr name com.valnorix.hd:tabBackground
         */
        public static final int PagerTab_tabBackground = 12;
        /**
         * <p>This is the offset for the {@link #PagerTab tabDividerColor}
         * attribute's value.
         * @attr name com.valnorix.hd:tabDividerColor
         */
        public static final int PagerTab_tabDividerColor = 4;
        /**
         * <p>This is the offset for the {@link #PagerTab tabDividerPadding}
         * attribute's value.
         * @attr name com.valnorix.hd:tabDividerPadding
         */
        public static final int PagerTab_tabDividerPadding = 6;
        /**
         * <p>This is the offset for the {@link #PagerTab tabDividerWidth}
         * attribute's value.
         * @attr name com.valnorix.hd:tabDividerWidth
         */
        public static final int PagerTab_tabDividerWidth = 5;
        /**
         * <p>This is the offset for the {@link #PagerTab tabIndicatorColor}
         * attribute's value.
         * @attr name com.valnorix.hd:tabIndicatorColor
         */
        public static final int PagerTab_tabIndicatorColor = 1;
        /**
         * <p>This is the offset for the {@link #PagerTab tabIndicatorHeight}
         * attribute's value.
         * @attr name com.valnorix.hd:tabIndicatorHeight
         */
        public static final int PagerTab_tabIndicatorHeight = 0;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextColorPrimary}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextColorPrimary
         */
        public static final int PagerTab_tabTextColorPrimary = 13;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextColorSecondary}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextColorSecondary
         */
        public static final int PagerTab_tabTextColorSecondary = 14;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextColorTertiary}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextColorTertiary
         */
        public static final int PagerTab_tabTextColorTertiary = 15;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextDecollator}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextDecollator
         */
        public static final int PagerTab_tabTextDecollator = 16;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextFontSize}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextFontSize
         */
        public static final int PagerTab_tabTextFontSize = 11;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextPaddingBottom}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextPaddingBottom
         */
        public static final int PagerTab_tabTextPaddingBottom = 8;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextPaddingLeft}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextPaddingLeft
         */
        public static final int PagerTab_tabTextPaddingLeft = 9;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextPaddingRight}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextPaddingRight
         */
        public static final int PagerTab_tabTextPaddingRight = 10;
        /**
         * <p>This is the offset for the {@link #PagerTab tabTextPaddingTop}
         * attribute's value.
         * @attr name com.valnorix.hd:tabTextPaddingTop
         */
        public static final int PagerTab_tabTextPaddingTop = 7;
        /**
         * <p>This is the offset for the {@link #PagerTab tabZoomScale}
         * attribute's value.
         * @attr name com.valnorix.hd:tabZoomScale
         */
        public static final int PagerTab_tabZoomScale = 3;
        /**
         * Attributes that can be used with a RoundImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RoundImageView_borderColor com.valnorix.hd:borderColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundImageView_borderSize com.valnorix.hd:borderSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundImageView_hasBorder com.valnorix.hd:hasBorder}</code></td><td></td></tr>
         * </table>
         * @see #RoundImageView_borderColor
         * @see #RoundImageView_borderSize
         * @see #RoundImageView_hasBorder
         */
        public static final int[] RoundImageView = {
                0x7f010027, 0x7f010028, 0x7f010029
        };
        /**
         * <p>This is the offset for the {@link #RoundImageView borderColor}
         * attribute's value.
         * @attr name com.valnorix.hd:borderColor
         */
        public static final int RoundImageView_borderColor = 2;
        /**
         * <p>This is the offset for the {@link #RoundImageView borderSize}
         * attribute's value.
         * @attr name com.valnorix.hd:borderSize
         */
        public static final int RoundImageView_borderSize = 1;
        /**
         * <p>This is the offset for the {@link #RoundImageView hasBorder}
         * attribute's value.
         * @attr name com.valnorix.hd:hasBorder
         */
        public static final int RoundImageView_hasBorder = 0;
        /**
         * Attributes that can be used with a RoundProgressBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RoundProgressBar_max com.valnorix.hd:max}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_progressTextColor com.valnorix.hd:progressTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_progressTextSize com.valnorix.hd:progressTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundColor com.valnorix.hd:roundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundProgressColor com.valnorix.hd:roundProgressColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_roundWidth com.valnorix.hd:roundWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_style com.valnorix.hd:style}</code></td><td></td></tr>
         * <tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.valnorix.hd:textIsDisplayable}</code></td><td></td></tr>
         * </table>
         * @see #RoundProgressBar_max
         * @see #RoundProgressBar_progressTextColor
         * @see #RoundProgressBar_progressTextSize
         * @see #RoundProgressBar_roundColor
         * @see #RoundProgressBar_roundProgressColor
         * @see #RoundProgressBar_roundWidth
         * @see #RoundProgressBar_style
         * @see #RoundProgressBar_textIsDisplayable
         */
        public static final int[] RoundProgressBar = {
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
                0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055
        };
        /**
         * <p>This is the offset for the {@link #RoundProgressBar max}
         * attribute's value.
         * @attr name com.valnorix.hd:max
         */
        public static final int RoundProgressBar_max = 5;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar progressTextColor}
         * attribute's value.
         * @attr name com.valnorix.hd:progressTextColor
         */
        public static final int RoundProgressBar_progressTextColor = 3;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar progressTextSize}
         * attribute's value.
         * @attr name com.valnorix.hd:progressTextSize
         */
        public static final int RoundProgressBar_progressTextSize = 4;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar roundColor}
         * attribute's value.
         * @attr name com.valnorix.hd:roundColor
         */
        public static final int RoundProgressBar_roundColor = 0;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar roundProgressColor}
         * attribute's value.
         * @attr name com.valnorix.hd:roundProgressColor
         */
        public static final int RoundProgressBar_roundProgressColor = 1;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar roundWidth}
         * attribute's value.
         * @attr name com.valnorix.hd:roundWidth
         */
        public static final int RoundProgressBar_roundWidth = 2;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar style}
         * attribute's value.
         * @attr name com.valnorix.hd:style
         */
        public static final int RoundProgressBar_style = 7;
        /**
         * <p>This is the offset for the {@link #RoundProgressBar textIsDisplayable}
         * attribute's value.
         * @attr name com.valnorix.hd:textIsDisplayable
         */
        public static final int RoundProgressBar_textIsDisplayable = 6;
        /**
         * Attributes that can be used with a ScoreIndicater.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ScoreIndicater_edge_color com.valnorix.hd:edge_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_edge_width com.valnorix.hd:edge_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_max_value com.valnorix.hd:max_value}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_text com.valnorix.hd:text}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_text_color com.valnorix.hd:text_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_text_size com.valnorix.hd:text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #ScoreIndicater_value com.valnorix.hd:value}</code></td><td></td></tr>
         * </table>
         * @see #ScoreIndicater_edge_color
         * @see #ScoreIndicater_edge_width
         * @see #ScoreIndicater_max_value
         * @see #ScoreIndicater_text
         * @see #ScoreIndicater_text_color
         * @see #ScoreIndicater_text_size
         * @see #ScoreIndicater_value
         */
        public static final int[] ScoreIndicater = {
                0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049,
                0x7f01004a, 0x7f01004b, 0x7f01004c
        };
        /**
         * <p>This is the offset for the {@link #ScoreIndicater edge_color}
         * attribute's value.
         * @attr name com.valnorix.hd:edge_color
         */
        public static final int ScoreIndicater_edge_color = 0;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater edge_width}
         * attribute's value.
         * @attr name com.valnorix.hd:edge_width
         */
        public static final int ScoreIndicater_edge_width = 1;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater max_value}
         * attribute's value.
         * @attr name com.valnorix.hd:max_value
         */
        public static final int ScoreIndicater_max_value = 5;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater text}
         * attribute's value.
         * @attr name com.valnorix.hd:text
         */
        public static final int ScoreIndicater_text = 6;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater text_color}
         * attribute's value.
         * @attr name com.valnorix.hd:text_color
         */
        public static final int ScoreIndicater_text_color = 2;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater text_size}
         * attribute's value.
         * @attr name com.valnorix.hd:text_size
         */
        public static final int ScoreIndicater_text_size = 3;
        /**
         * <p>This is the offset for the {@link #ScoreIndicater value}
         * attribute's value.
         * @attr name com.valnorix.hd:value
         */
        public static final int ScoreIndicater_value = 4;
        /**
         * Attributes that can be used with a TitleFlowIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_footerColor com.valnorix.hd:footerColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_footerLineHeight com.valnorix.hd:footerLineHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_footerTriangleHeight com.valnorix.hd:footerTriangleHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_selectedColor com.valnorix.hd:selectedColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_textColor com.valnorix.hd:textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_textSize com.valnorix.hd:textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitleFlowIndicator_titlePadding com.valnorix.hd:titlePadding}</code></td><td></td></tr>
         * </table>
         * @see #TitleFlowIndicator_footerColor
         * @see #TitleFlowIndicator_footerLineHeight
         * @see #TitleFlowIndicator_footerTriangleHeight
         * @see #TitleFlowIndicator_selectedColor
         * @see #TitleFlowIndicator_textColor
         * @see #TitleFlowIndicator_textSize
         * @see #TitleFlowIndicator_titlePadding
         */
        public static final int[] TitleFlowIndicator = {
                0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
                0x7f010014, 0x7f010015, 0x7f010016
        };
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator footerColor}
         * attribute's value.
         * @attr name com.valnorix.hd:footerColor
         */
        public static final int TitleFlowIndicator_footerColor = 5;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator footerLineHeight}
         * attribute's value.
         * @attr name com.valnorix.hd:footerLineHeight
         */
        public static final int TitleFlowIndicator_footerLineHeight = 4;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator footerTriangleHeight}
         * attribute's value.
         * @attr name com.valnorix.hd:footerTriangleHeight
         */
        public static final int TitleFlowIndicator_footerTriangleHeight = 6;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator selectedColor}
         * attribute's value.
         * @attr name com.valnorix.hd:selectedColor
         */
        public static final int TitleFlowIndicator_selectedColor = 1;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator textColor}
         * attribute's value.
         * @attr name com.valnorix.hd:textColor
         */
        public static final int TitleFlowIndicator_textColor = 2;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator textSize}
         * attribute's value.
         * @attr name com.valnorix.hd:textSize
         */
        public static final int TitleFlowIndicator_textSize = 3;
        /**
         * <p>This is the offset for the {@link #TitleFlowIndicator titlePadding}
         * attribute's value.
         * @attr name com.valnorix.hd:titlePadding
         */
        public static final int TitleFlowIndicator_titlePadding = 0;
        /**
         * Attributes that can be used with a ViewFlow.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ViewFlow_sidebuffer com.valnorix.hd:sidebuffer}</code></td><td></td></tr>
         * </table>
         * @see #ViewFlow_sidebuffer
         */
        public static final int[] ViewFlow = {
                0x7f01000f
        };
        /**
         * <p>This is the offset for the {@link #ViewFlow sidebuffer}
         * attribute's value.
         * @attr name com.valnorix.hd:sidebuffer
         */
        public static final int ViewFlow_sidebuffer = 0;
    }
}
