package com.lormeren.billing;

public final class R {

    private R() {

    }

    public static final class string {
        public static final int app_name = 2131951725;
        public static final int base_billing_api = 2131951743;
        public static final int base_galrelio_api = 2131951744;
        public static final int error_message_associate_subscription_from_server = 2131951936;
        public static final int error_message_billing_service_unavailable = 2131951937;
        public static final int error_message_invalid_purchase_transaction_hash = 2131951938;
        public static final int error_message_no_callback_instantiate = 2131951939;
        public static final int error_message_no_subscription_items_available = 2131951940;
        public static final int error_message_purchase_item_from_google = 2131951941;
        public static final int error_message_retrieve_items_from_google = 2131951942;
        public static final int error_message_retrieve_items_from_google_empty_sku_details_list = 2131951943;
        public static final int error_message_retrieve_items_from_server = 2131951944;
        public static final int error_message_retrieving_purchases_from_google = 2131951945;
        public static final int error_message_validate_subscription_from_server = 2131951946;

        private string() { }
    }
}
