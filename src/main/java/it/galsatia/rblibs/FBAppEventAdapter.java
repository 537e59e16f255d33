package it.galsatia.rblibs;

/**
 * Maps the native game's app event ids to Facebook's standard event and parameter names.
 */
public class FBAppEventAdapter {
    // Ids are 0-based indices in the order listed: events from activate_app (0) to spent_credits
    // (13), parameters from fb_currency (0) to fb_description (10), domains STRING, INT, BOOLEAN.
    private static final String[] EVENT_NAMES = {
            "fb_mobile_activate_app",
            "fb_mobile_complete_registration",
            "fb_mobile_content_view",
            "fb_mobile_search",
            "fb_mobile_rate",
            "fb_mobile_tutorial_completion",
            "fb_mobile_add_to_cart",
            "fb_mobile_add_to_wishlist",
            "fb_mobile_initiated_checkout",
            "fb_mobile_add_payment_info",
            "fb_mobile_purchase",
            "fb_mobile_level_achieved",
            "fb_mobile_achievement_unlocked",
            "fb_mobile_spent_credits"
    };
    private static final String[] EVENT_PARAMS = {
            "fb_currency",
            "fb_registration_method",
            "fb_content_type",
            "fb_content_id",
            "fb_search_string",
            "fb_success",
            "fb_max_rating_value",
            "fb_payment_info_available",
            "fb_num_items",
            "fb_level",
            "fb_description"
    };

    public String getFBEventName(int eventNameID) {
        return EVENT_NAMES[eventNameID];
    }

    public String getFBEventParam(int eventParamID) {
        return EVENT_PARAMS[eventParamID];
    }

    public EventParameterDomain getEventParameterDomain(int domainID) {
        return EventParameterDomain.values()[domainID];
    }
}
