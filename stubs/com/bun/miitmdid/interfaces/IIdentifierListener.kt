// Stand-in for the MSA device-id (OAID) SDK, com.bun.miitmdid (not served).
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, supplier: IdSupplier?)
}
