package com.rentavik.lib.ui;

/**
 * Callback of the host application for the ads of a component; set through
 * {@code IAdaptorController.setRentavikAdListener}. Nothing in the library calls it yet.
 */
public interface IRentavikAdListener {
}
