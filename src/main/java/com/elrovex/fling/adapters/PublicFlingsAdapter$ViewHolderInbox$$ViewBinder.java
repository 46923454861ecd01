/*
 * Connects the eleven view fields of a PublicFlingsAdapter.ViewHolderInbox to the views of its row
 * through ButterKnife's Finder, and lets them go again. bind looks up each id in source, the
 * object the Finder searches, and must run before the holder uses any field. unbind sets all
 * eleven back to null, so a holder used after it meets null fields.
 */
package com.elrovex.fling.adapters;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.elrovex.fling.R;

/**
 * T may be ViewHolderInbox or any subclass, so one binder serves both. The fields are assigned
 * directly, so they must be visible from this package.
 */
public class PublicFlingsAdapter$ViewHolderInbox$$ViewBinder<T extends PublicFlingsAdapter.ViewHolderInbox> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        // findRequiredView fails when the id is absent from the layout, and the "field '...'" text
        // names the field in that error. castView converts the view to the field's type.
        target.back = finder.castView(finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
        target.textViewReport = finder.castView(finder.findRequiredView(source, R.id.textViewReport, "field 'textViewReport'"), R.id.textViewReport, "field 'textViewReport'");
        target.textViewDelete = finder.castView(finder.findRequiredView(source, R.id.textViewDelete, "field 'textViewDelete'"), R.id.textViewDelete, "field 'textViewDelete'");
        target.undo = finder.castView(finder.findRequiredView(source, R.id.undo, "field 'undo'"), R.id.undo, "field 'undo'");
        target.front = finder.castView(finder.findRequiredView(source, R.id.front, "field 'front'"), R.id.front, "field 'front'");
        target.imageViewInboxArrow = finder.castView(finder.findRequiredView(source, R.id.imageViewInboxArrow, "field 'imageViewInboxArrow'"), R.id.imageViewInboxArrow, "field 'imageViewInboxArrow'");
        target.imageViewInboxMediaIcon = finder.castView(finder.findRequiredView(source, R.id.imageViewInboxMediaIcon, "field 'imageViewInboxMediaIcon'"), R.id.imageViewInboxMediaIcon, "field 'imageViewInboxMediaIcon'");
        target.textViewSenderName = finder.castView(finder.findRequiredView(source, R.id.textViewSenderName, "field 'textViewSenderName'"), R.id.textViewSenderName, "field 'textViewSenderName'");
        target.textViewSenderPeriod = finder.castView(finder.findRequiredView(source, R.id.textViewSenderPeriod, "field 'textViewSenderPeriod'"), R.id.textViewSenderPeriod, "field 'textViewSenderPeriod'");
        target.textViewSenderLocation = finder.castView(finder.findRequiredView(source, R.id.textViewSenderLocation, "field 'textViewSenderLocation'"), R.id.textViewSenderLocation, "field 'textViewSenderLocation'");
        // A missing id stops bind at that field: the fields before it are already set, and the
        // ones after it keep their old values.
        target.textViewInboxHint = finder.castView(finder.findRequiredView(source, R.id.textViewInboxHint, "field 'textViewInboxHint'"), R.id.textViewInboxHint, "field 'textViewInboxHint'");
    }

    /**
     * Clears the same eleven fields that bind sets, so the holder no longer holds the row's views;
     * calling bind again restores them.
     */
    @Override
    public void unbind(T target) {
        target.back = null;
        target.textViewReport = null;
        target.textViewDelete = null;
        target.undo = null;
        target.front = null;
        target.imageViewInboxArrow = null;
        target.imageViewInboxMediaIcon = null;
        target.textViewSenderName = null;
        target.textViewSenderPeriod = null;
        target.textViewSenderLocation = null;
        target.textViewInboxHint = null;
    }
}
