/* Stands in for androidx.activity.result.contract.ActivityResultContracts: the one contract MainActivity asks for. */
package androidx.activity.result.contract

class ActivityResultContracts {
    class StartActivityForResult
}
