package rede.smartrede.iconnector.system

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import rede.smartrede.commons.callback.ICameraCallback

/**
 * Activity.RESULT_OK = -1
 * Activity.RESULT_CANCELED = 0
 *
 * The callback defaults to null so the framework can make the fragment anew, when the screen is
 * recreated; such a fragment has no callback to hand a result to.
 */
class CameraFragment(private val cameraCallback: ICameraCallback? = null) : Fragment() {

    /**
     * The scan is launched on every attach, so re-attaching the fragment starts another camera
     * request.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The explicit component overrides the class passed here, so the barcode app's
        // MainActivity is what gets started.
        val intent = Intent(context, CameraFragment::class.java).apply {
            component = ComponentName(packageName, mainActivity)
        }

        val startForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->

            if (result.resultCode == RESULT_CODE) {
                result.data?.getStringExtra(scanResult)?.let {
                    cameraCallback?.onResultCamera(it)
                }
            }
        }

        startForResult.launch(intent)
    }
}
