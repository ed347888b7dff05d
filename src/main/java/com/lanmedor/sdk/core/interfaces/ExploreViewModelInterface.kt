package com.lanmedor.sdk.core.interfaces

/**
 * Marker for the payload of a feed item (ExploreViewModel).
 */
interface ExploreViewModelInterface
