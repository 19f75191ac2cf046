/*
 * Binds the views of GoodsCalendarDIYActivity's layout to its fields and routes clicks to its
 * onClick. bind looks up each id with findRequiredView and casts it where the field has a narrower
 * type. It attaches a click listener to the four color buttons, the preview button and the submit
 * button. unbind sets the bound fields back to null.
 */
package com.talvatec.app.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvatec.app.R;

public class GoodsCalendarDIYActivity$$ViewBinder<T extends GoodsCalendarDIYActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: the ButterKnife finder fails with the quoted description when the id
   * is absent from source, so every id here must exist in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_p2_front, "field 'p2_front'");
    target.p2_front = finder.castView(view, R.id.iv_p2_front, "field 'p2_front'");
    view = finder.findRequiredView(source, R.id.tv_color_orange, "field 'color_orange' and method 'onClick'");
    target.color_orange = finder.castView(view, R.id.tv_color_orange, "field 'color_orange'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_calendar_allpre, "field 'tv_allpre' and method 'onClick'");
    target.tv_allpre = finder.castView(view, R.id.tv_calendar_allpre, "field 'tv_allpre'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_color_gray, "field 'color_gray' and method 'onClick'");
    target.color_gray = finder.castView(view, R.id.tv_color_gray, "field 'color_gray'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_calendar_bg, "field 'calendar'");
    target.calendar = finder.castView(view, R.id.rl_calendar_bg, "field 'calendar'");
    view = finder.findRequiredView(source, R.id.iv_p1_front, "field 'p1_front'");
    target.p1_front = finder.castView(view, R.id.iv_p1_front, "field 'p1_front'");
    view = finder.findRequiredView(source, R.id.v_calendar_bg, "field 'calendar_bg'");
    // calendar_bg is declared as a plain View, so it needs no cast.
    target.calendar_bg = view;
    view = finder.findRequiredView(source, R.id.tv_color_white, "field 'color_white' and method 'onClick'");
    target.color_white = finder.castView(view, R.id.tv_color_white, "field 'color_white'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_position_calendara, "field 'tv_position'");
    target.tv_position = finder.castView(view, R.id.bt_position_calendara, "field 'tv_position'");
    view = finder.findRequiredView(source, R.id.tv_color_red, "field 'color_red' and method 'onClick'");
    target.color_red = finder.castView(view, R.id.tv_color_red, "field 'color_red'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_p1_back, "field 'p1_back'");
    target.p1_back = finder.castView(view, R.id.iv_p1_back, "field 'p1_back'");
    // right_btn has no field, only a click listener, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.right_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears only the fields bind set; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.p2_front = null;
    target.color_orange = null;
    target.tv_allpre = null;
    target.color_gray = null;
    target.calendar = null;
    target.p1_front = null;
    target.calendar_bg = null;
    target.color_white = null;
    target.tv_position = null;
    target.color_red = null;
    target.p1_back = null;
  }
}
