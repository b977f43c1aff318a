package kd.bos.form.control;

/**
 * Host stand-in: a button.
 */
public class Button extends Control {
}
