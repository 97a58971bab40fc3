package io.dcloud.common.DHInterface;

/** Stand-in for the DCloud runtime's web view type. */
public interface IWebview {
}
