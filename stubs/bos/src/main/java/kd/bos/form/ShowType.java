package kd.bos.form;

/**
 * Host stand-in: how a shown form opens.
 */
public enum ShowType {
	Modal, NonModal, MainNewTabPage
}
