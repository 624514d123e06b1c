/*
 * Shows the current tracker's alerts in a list, switching among a progress spinner, the list and
 * an error layout. AlertsViewModel holds the data. onCreate subscribes to its alertsResult and
 * errorResult LiveData, then starts the first loadAlerts call. Each LOADING, SUCCESS or ERROR
 * value posted to those LiveData is turned into one of the three view states. The retry button
 * repeats the load, and the back button closes the screen.
 */
package com.evritix.obd.ui.home.alerts

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show

class AlertsActivity : com.evritix.obd.ui.base.BaseActivity() {

    private lateinit var alertViewModel: AlertsViewModel


    /**
     * Passing true shows only the spinner. Passing false shows the list and hides both the spinner
     * and the error layout, so an error screen must be shown after the call with false.
     */
    private fun toggleLoading(visibility: Boolean){
        if(visibility){
            findViewById<RecyclerView>(R.id.recyclerView).hide()
            findViewById<ConstraintLayout>(R.id.errorLayout).hide()
            findViewById<RelativeLayout>(R.id.itemProgressBar).show()

        }else{
            findViewById<RelativeLayout>(R.id.itemProgressBar).hide()
            findViewById<ConstraintLayout>(R.id.errorLayout).hide()
            findViewById<RecyclerView>(R.id.recyclerView).show()
        }
    }


    /**
     * Each call installs a fresh layout manager and adapter, so a successful retry replaces the
     * whole list rather than updating it.
     */
    private fun setupRecyclerView(data : List<AlertResponseModel.Data>){

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        findViewById<RecyclerView>(R.id.recyclerView).adapter = AlertsAdapter(data)

    }





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)


        // ViewModelProvider keeps the same view model across configuration changes, so its
        // LiveData outlives a recreated activity.
        alertViewModel = ViewModelProvider(this).get(AlertsViewModel::class.java)

        alertViewModel.errorResult.observe(this,{ results ->

            when(results.status){

                DataLoader.Status.SUCCESS -> {
                    // Falls back to the SUCCESS_CLEARED string when the result carries no message,
                    // then closes the screen.
                    showMessage(results.message?:resources.getString(R.string.SUCCESS_CLEARED))
                    finish()
                }
                DataLoader.Status.ERROR ->{
                    toggleLoading(false)
                    showError(results.code,results.message)
                }
                DataLoader.Status.LOADING ->{
                    toggleLoading(true)
                }
                else ->{
                    toggleLoading(false)
                }
            }
        })

        alertViewModel.alertsResult.observe(this,{ results ->

            when(results.status){

                DataLoader.Status.SUCCESS -> {
                    toggleLoading(false)
                    // The view model posts SUCCESS only after checking that the list is neither
                    // null nor empty, and the non-null assertion depends on that check.
                    setupRecyclerView(results.data!!)
                }
                DataLoader.Status.ERROR ->{
                    // Order matters: toggleLoading(false) shows the list, and showErrorLayout then
                    // hides it again for the error layout.
                    toggleLoading(false)
                    showErrorLayout(results.code,results.message)
                }
                DataLoader.Status.LOADING ->{
                    toggleLoading(true)
                }
                else ->{
                    toggleLoading(false)
                }
            }
        })






        findViewById<AppCompatButton>(R.id.retryButton).setOnClickListener {
            // loadAlerts first posts LOADING, so the spinner replaces the error layout while the
            // retry runs.
            alertViewModel.loadAlerts()
        }


        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            finish()
        }


        alertViewModel.loadAlerts()

    }

    /**
     * Takes the code and message of an ERROR result, and a null message falls back to a string
     * chosen by code. For example, an empty alert list arrives as code 1000 with no message, so
     * the text becomes ERROR_ALERTS. Code 9999 with no message shows ERROR_NETWORK instead.
     */
    fun showErrorLayout(code: Int,message : String?){


        findViewById<RecyclerView>(R.id.recyclerView).hide()
        findViewById<RelativeLayout>(R.id.itemProgressBar).hide()
        findViewById<ConstraintLayout>(R.id.errorLayout).show()

        // 9999 marks a network failure
        findViewById<AppCompatTextView>(R.id.errorText).text = if(code == 9999){ message ?: getString(
            R.string.ERROR_NETWORK)
        }else{
            message ?: getString(R.string.ERROR_ALERTS)
        }
    }
}
