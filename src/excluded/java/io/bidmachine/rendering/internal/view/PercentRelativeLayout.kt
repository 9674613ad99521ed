/*
 * Lays out ad elements with RelativeLayout rules plus size percents. PercentLayoutParams.bind
 * turns an element's layout description into margins and alignment rules against sibling elements
 * or the parent. Before each RelativeLayout measure, onMeasure rewrites every such child's width
 * and height as a share of a base size. The base is the fixed pixel size, the parent's padded size
 * for MATCH_PARENT, or the child's measured size for WRAP_CONTENT. fixedWidth and fixedHeight keep
 * the sizes first given, so later passes start from them rather than from the rewritten values.
 */
package io.bidmachine.rendering.internal.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.model.ElementLayoutParams
import io.bidmachine.rendering.model.SideBindParams
import io.bidmachine.rendering.model.SideType

internal class PercentRelativeLayout(context: Context) : RelativeLayout(context) {

    /**
     * Percents apply only when strictly between 0 and 1, so the default 1 leaves the size alone.
     * The measured size counts only while the width or height is still WRAP_CONTENT. Once it has
     * been rewritten to pixels, a WRAP_CONTENT base resolves to 0, so the first computed size is
     * kept.
     */
    private fun applyPercentSize(maxWidth: Int, maxHeight: Int, child: View, layoutParam: PercentLayoutParams) {
        layoutParam.widthPercent.let { percent ->
            if (percent > 0 && percent < 1) {
                val width = resolvePercentSize(
                    layoutParam.fixedWidth,
                    maxWidth,
                    if (layoutParam.width == LayoutParams.WRAP_CONTENT) child.measuredWidth else 0,
                    percent
                )

                width?.let {
                    layoutParam.width = it
                }
            }
        }

        layoutParam.heightPercent.let { percent ->
            if (percent > 0 && percent < 1) {
                val height = resolvePercentSize(
                    layoutParam.fixedHeight,
                    maxHeight,
                    if (layoutParam.height == LayoutParams.WRAP_CONTENT) child.measuredHeight else 0,
                    percent
                )

                height?.let {
                    layoutParam.height = it
                }
            }
        }
    }

    /**
     * Returns null, meaning keep the current size, when the base is 0 or is a negative value other
     * than MATCH_PARENT or WRAP_CONTENT. Otherwise it rounds base times percent: MATCH_PARENT in a
     * 400 px content area at 0.5 gives 200.
     */
    fun resolvePercentSize(fixedSize: Int, maxSize: Int, measuredSize: Int, percent: Float): Int? {
        val size = when {
            fixedSize > 0 -> fixedSize
            fixedSize == LayoutParams.MATCH_PARENT -> maxSize
            fixedSize == LayoutParams.WRAP_CONTENT -> measuredSize
            else -> return null
        }

        return if (size == 0) {
            null
        } else {
            Math.round(size * percent)
        }
    }

    fun applyPercentToChildren(widthMeasure: Int, heightMeasureSpec: Int) {
        // Padding is removed so MATCH_PARENT percents are shares of the content area.
        val realMaxWidth = MeasureSpec.getSize(widthMeasure) - paddingLeft - paddingRight
        val realMaxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams

            // Children with other layout params keep their sizes.
            if (layoutParams is PercentLayoutParams) {
                applyPercentSize(realMaxWidth, realMaxHeight, child, layoutParams)
            }
        }
    }

    override fun onMeasure(widthMeasure: Int, heightMeasureSpec: Int) {
        // Sizes must be rewritten before super.onMeasure so that RelativeLayout measures children
        // at their percent sizes.
        applyPercentToChildren(widthMeasure, heightMeasureSpec)
        super.onMeasure(widthMeasure, heightMeasureSpec)
    }

    /**
     * fixedWidth and fixedHeight also serve as the initial width and height. They never change,
     * while width and height are overwritten by percent sizing.
     */
    class PercentLayoutParams(
        val fixedWidth: Int,
        val fixedHeight: Int
    ) : LayoutParams(fixedWidth, fixedHeight) {

        /**
         * The default of 1 means no percent sizing; bind copies the element's values.
         */
        var widthPercent: Float = 1f
            private set
        var heightPercent: Float = 1f
            private set

        private fun applyHorizontalRules(
            leftSideParams: SideBindParams?,
            rightSideParams: SideBindParams?,
            adElements: List<AdElement>
        ) {
            applySideRule(
                params = leftSideParams,
                targetSide = SideType.Left,
                alignRuleForSameSide = ALIGN_LEFT,
                alignRuleForOtherSide = RIGHT_OF,
                fallbackRule = ALIGN_PARENT_LEFT,
                adElements = adElements
            )
            applySideRule(
                params = rightSideParams,
                targetSide = SideType.Right,
                alignRuleForSameSide = ALIGN_RIGHT,
                alignRuleForOtherSide = LEFT_OF,
                fallbackRule = ALIGN_PARENT_RIGHT,
                adElements = adElements
            )
        }

        private fun applyVerticalRules(
            topSideParams: SideBindParams?,
            bottomSideParams: SideBindParams?,
            adElements: List<AdElement>
        ) {
            applySideRule(
                params = topSideParams,
                targetSide = SideType.Top,
                alignRuleForSameSide = ALIGN_TOP,
                alignRuleForOtherSide = BELOW,
                fallbackRule = ALIGN_PARENT_TOP,
                adElements = adElements
            )
            applySideRule(
                params = bottomSideParams,
                targetSide = SideType.Bottom,
                alignRuleForSameSide = ALIGN_BOTTOM,
                alignRuleForOtherSide = ABOVE,
                fallbackRule = ALIGN_PARENT_BOTTOM,
                adElements = adElements
            )
        }

        /**
         * Adds the center rule when center binding is given and the size is not negative. It
         * reports whether it did, so bind can skip the side rules for that axis.
         */
        private fun applyCenterRule(params: SideBindParams?, rule: Int, size: Int): Boolean {
            return if (size >= 0 && params != null) {
                addRule(rule)
                true
            } else {
                false
            }
        }

        /**
         * Binding to a found sibling uses the same-side align rule when the target side matches,
         * and the adjacent rule otherwise. For example, a left side bound to a target's Right side
         * becomes RIGHT_OF the target's id. With no usable target the side is pinned to the parent
         * edge, and null params add nothing.
         */
        private fun applySideRule(
            params: SideBindParams?,
            targetSide: SideType,
            alignRuleForSameSide: Int,
            alignRuleForOtherSide: Int,
            fallbackRule: Int,
            adElements: List<AdElement>
        ) {
            params ?: return

            val targetView = findTargetView(adElements, params.targetName)
            if (targetView != null) {
                val alignRule = if (params.targetSideType == targetSide) {
                    alignRuleForSameSide
                } else {
                    alignRuleForOtherSide
                }
                addRule(alignRule, targetView.id)
            } else {
                addRule(fallbackRule)
            }
        }

        /**
         * Null or empty names match nothing, and with duplicate names the first element in the
         * list wins.
         */
        private fun findTargetView(adElements: List<AdElement>, targetName: String?): View? {
            if (targetName.isNullOrEmpty()) return null
            return adElements.firstOrNull { it.getElementParams().name == targetName }?.getView()
        }

        /**
         * Replaces binding to both parent sides ([ALIGN_PARENT_LEFT] with [ALIGN_PARENT_RIGHT],
         * [ALIGN_PARENT_TOP] with [ALIGN_PARENT_BOTTOM]) by [CENTER_HORIZONTAL] or [CENTER_VERTICAL]
         * when the element has a size of its own along that axis.
         */
        private fun fixCenterRules() {
            val rules = rules

            // The default percent of 1 passes this check. An element bound to both parent edges
            // with widthPercent 0.5 is therefore centered at its own width rather than stretched
            // between the edges.
            val isHorCenterDefined = widthPercent > 0 || fixedWidth > 0
            val isVertCenterDefined = heightPercent > 0 || fixedHeight > 0

            if (isHorCenterDefined &&
                rules[ALIGN_PARENT_LEFT] == TRUE &&
                rules[ALIGN_PARENT_RIGHT] == TRUE
            ) {
                removeRule(ALIGN_PARENT_LEFT)
                removeRule(ALIGN_PARENT_RIGHT)
                addRule(CENTER_HORIZONTAL)
            }

            if (isVertCenterDefined &&
                rules[ALIGN_PARENT_TOP] == TRUE &&
                rules[ALIGN_PARENT_BOTTOM] == TRUE
            ) {
                removeRule(ALIGN_PARENT_TOP)
                removeRule(ALIGN_PARENT_BOTTOM)
                addRule(CENTER_VERTICAL)
            }
        }

        /**
         * bind never clears earlier rules, so calling it again adds to them. The center fix runs
         * last because it rewrites the parent-edge pairs that the side rules add.
         */
        fun bind(context: Context, p: ElementLayoutParams, adElements: List<AdElement>) {
            widthPercent = p.widthPercent
            heightPercent = p.heightPercent

            setMargins(
                p.getMarginLeftPx(context),
                p.getMarginTopPx(context),
                -p.getMarginRightPx(context),
                -p.getMarginBottomPx(context)
            )

            val topSideParams: SideBindParams? = p.topSideBindParams
            val bottomSideParams: SideBindParams? = p.bottomSideBindParams

            // Center binding wins on its axis: when it applies, the top and bottom bindings are
            // ignored, and the same holds for left and right below.
            if (applyCenterRule(p.centerYSideBindParams, CENTER_VERTICAL, p.getHeightPx(context)).not()) {
                applyVerticalRules(topSideParams, bottomSideParams, adElements)
            }

            val leftSideParams: SideBindParams? = p.leftSideBindParams
            val rightSideParams: SideBindParams? = p.rightSideBindParams

            if (applyCenterRule(p.centerXSideBindParams, CENTER_HORIZONTAL, p.getWidthPx(context)).not()) {
                applyHorizontalRules(leftSideParams, rightSideParams, adElements)
            }

            fixCenterRules()
        }
    }
}
