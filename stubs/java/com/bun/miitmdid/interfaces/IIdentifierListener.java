/* Stand-in for the MSA OAID SDK listener (see README). */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
