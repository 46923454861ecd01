/*
 * Wires a ProfileViewHolder to the views of one profile row, in the form ButterKnife's ViewBinder
 * interface expects. bind looks up each view by its resource id inside source, casts it to the
 * declared type of the matching holder field, and stores it there. unbind sets the same fields
 * back to null. ButterKnife.bind in the holder's constructor is what reaches this class, so the
 * field list here has to match the @Bind fields of the holder.
 */
package com.elrovex.fling.features.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * The type parameter accepts ProfileViewHolder or any subclass, so those inherited fields can be
 * filled through the same binder.
 */
public class ProfileViewHolder$$ViewBinder<T extends ProfileViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so a row layout that lacks any of these ids fails
     * here with an exception naming the field, instead of leaving a null for later code to hit.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; it only carries each found view on to its cast and
        // assignment.
        View view;
        // The alpha field is declared as a plain View, so the found view is assigned directly and
        // needs no castView step.
        view = finder.findRequiredView(source, R.id.row_profile_alpha, "field 'alpha'");
        target.alpha = view;
        view = finder.findRequiredView(source, R.id.row_profile_hold_to_view, "field 'holdToView'");
        // castView infers its result type from the field it is assigned to, here TextView; a view
        // of another class under this id fails the cast with the field named in the message.
        target.holdToView = finder.castView(view, R.id.row_profile_hold_to_view, "field 'holdToView'");
        view = finder.findRequiredView(source, R.id.row_profile_main_layout, "field 'mainLayout'");
        target.mainLayout = finder.castView(view, R.id.row_profile_main_layout, "field 'mainLayout'");
        view = finder.findRequiredView(source, R.id.row_profile_state_sent_container, "field 'stateSentContainer'");
        target.stateSentContainer = finder.castView(view, R.id.row_profile_state_sent_container, "field 'stateSentContainer'");
        view = finder.findRequiredView(source, R.id.row_profile_state_being_sent_container, "field 'stateBeingSentContainer'");
        target.stateBeingSentContainer = finder.castView(view, R.id.row_profile_state_being_sent_container, "field 'stateBeingSentContainer'");
        view = finder.findRequiredView(source, R.id.row_profile_state_reflung_container, "field 'stateReflungContainer'");
        target.stateReflungContainer = finder.castView(view, R.id.row_profile_state_reflung_container, "field 'stateReflungContainer'");
        view = finder.findRequiredView(source, R.id.row_profile_state_failed_container, "field 'stateFailedContainer'");
        target.stateFailedContainer = finder.castView(view, R.id.row_profile_state_failed_container, "field 'stateFailedContainer'");
        view = finder.findRequiredView(source, R.id.row_profile_reflung, "field 'reflungIcon'");
        target.reflungIcon = finder.castView(view, R.id.row_profile_reflung, "field 'reflungIcon'");
        // This id and row_profile_refling_count below are different ids, filling
        // reflingCountNotMyFling and reflingCountMyFling respectively.
        view = finder.findRequiredView(source, R.id.row_profile_reflung_count, "field 'reflingCountNotMyFling'");
        target.reflingCountNotMyFling = finder.castView(view, R.id.row_profile_reflung_count, "field 'reflingCountNotMyFling'");
        view = finder.findRequiredView(source, R.id.row_profile_reactions_icon, "field 'reactionsIcon'");
        target.reactionsIcon = finder.castView(view, R.id.row_profile_reactions_icon, "field 'reactionsIcon'");
        view = finder.findRequiredView(source, R.id.row_profile_reactions_count, "field 'reactionsCount'");
        target.reactionsCount = finder.castView(view, R.id.row_profile_reactions_count, "field 'reactionsCount'");
        view = finder.findRequiredView(source, R.id.row_profile_follow, "field 'followInReflung'");
        target.followInReflung = finder.castView(view, R.id.row_profile_follow, "field 'followInReflung'");
        view = finder.findRequiredView(source, R.id.row_profile_reflung_by_name, "field 'reflungByName'");
        target.reflungByName = finder.castView(view, R.id.row_profile_reflung_by_name, "field 'reflungByName'");
        view = finder.findRequiredView(source, R.id.row_profile_fling_image, "field 'flingImage'");
        target.flingImage = finder.castView(view, R.id.row_profile_fling_image, "field 'flingImage'");
        view = finder.findRequiredView(source, R.id.row_profile_menu, "field 'menu'");
        target.menu = finder.castView(view, R.id.row_profile_menu, "field 'menu'");
        view = finder.findRequiredView(source, R.id.row_profile_refling_count, "field 'reflingCountMyFling'");
        target.reflingCountMyFling = finder.castView(view, R.id.row_profile_refling_count, "field 'reflingCountMyFling'");
        view = finder.findRequiredView(source, R.id.row_profile_reflung_age, "field 'reflungAge'");
        target.reflungAge = finder.castView(view, R.id.row_profile_reflung_age, "field 'reflungAge'");
        view = finder.findRequiredView(source, R.id.row_profile_reflung_country, "field 'reflungCountry'");
        target.reflungCountry = finder.castView(view, R.id.row_profile_reflung_country, "field 'reflungCountry'");
        view = finder.findRequiredView(source, R.id.row_profile_sent_age, "field 'ageOfSentFling'");
        target.ageOfSentFling = finder.castView(view, R.id.row_profile_sent_age, "field 'ageOfSentFling'");
        view = finder.findRequiredView(source, R.id.row_profile_being_sent_age, "field 'ageOfBeingSentFling'");
        target.ageOfBeingSentFling = finder.castView(view, R.id.row_profile_being_sent_age, "field 'ageOfBeingSentFling'");
        view = finder.findRequiredView(source, R.id.row_profile_sent_country, "field 'countryOfSentFling'");
        target.countryOfSentFling = finder.castView(view, R.id.row_profile_sent_country, "field 'countryOfSentFling'");
        view = finder.findRequiredView(source, R.id.row_profile_being_sent_country, "field 'countryOfBeingSentFling'");
        target.countryOfBeingSentFling = finder.castView(view, R.id.row_profile_being_sent_country, "field 'countryOfBeingSentFling'");
        // The field name says reflung person, but the id bound is the generic
        // row_profile_username.
        view = finder.findRequiredView(source, R.id.row_profile_username, "field 'usernameOfReflungPerson'");
        target.usernameOfReflungPerson = finder.castView(view, R.id.row_profile_username, "field 'usernameOfReflungPerson'");
        // This is the last of the 24 bindings; the count and order match the field list in unbind.
        view = finder.findRequiredView(source, R.id.row_profile_views_count, "field 'viewCount'");
        target.viewCount = finder.castView(view, R.id.row_profile_views_count, "field 'viewCount'");
    }

    /**
     * Clears every reference set by bind, so the holder no longer holds the row's view tree; a
     * field added to bind must also be nulled here.
     */
    @Override public void unbind(T target) {
        target.alpha = null;
        target.holdToView = null;
        target.mainLayout = null;
        target.stateSentContainer = null;
        target.stateBeingSentContainer = null;
        target.stateReflungContainer = null;
        target.stateFailedContainer = null;
        target.reflungIcon = null;
        target.reflingCountNotMyFling = null;
        target.reactionsIcon = null;
        target.reactionsCount = null;
        target.followInReflung = null;
        target.reflungByName = null;
        target.flingImage = null;
        target.menu = null;
        target.reflingCountMyFling = null;
        target.reflungAge = null;
        target.reflungCountry = null;
        target.ageOfSentFling = null;
        target.ageOfBeingSentFling = null;
        target.countryOfSentFling = null;
        target.countryOfBeingSentFling = null;
        target.usernameOfReflungPerson = null;
        target.viewCount = null;
    }
}
