/*
 * Saves the agreement choice under agreement_status in the app_config store; reads give false
 * until a value is saved.
 */
package app.client.legal.net

import app.city.data.SpStore

object AgreementStore {
    
     fun setAgreed(agreed: Boolean) {
        SpStore.getInstance("app_config").putBooleanAsync("agreement_status", agreed)
    }
    
    fun isAgreed():Boolean{
        return SpStore.getInstance("app_config").getBoolean("agreement_status", false)
    }
}
