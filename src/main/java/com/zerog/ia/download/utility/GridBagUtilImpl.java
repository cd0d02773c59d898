/*
 * Adds AWT components to a container with GridBagConstraints built from a single call's arguments.
 * The GridBagLayout that receives the constraints is held in one static field shared by every
 * caller. A caller must therefore call setLayoutManager with the container's own layout before its
 * adds, or the constraints go to another layout. The shorter overloads fill in zero insets and
 * zero weights and delegate to the full form.
 */
package com.zerog.ia.download.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Adds components to a container laid out by the GridBagLayout last given to setLayoutManager.
 */
public class GridBagUtilImpl
{
    /**
     * Shared by all callers, and stays null until setLayoutManager is first called.
     */
    private static GridBagLayout layoutManager;

    public static void setLayoutManager(GridBagLayout _layoutManager)
    {
        layoutManager = _layoutManager;
    }

    public static void add(Container _container, Component _component, int _x, int _y, int _width, int _height, int _fill, int _anchor)
    {
        // No insets and zero weights, so the cell gets no extra space when the container grows.
        add(_container, _component, _x, _y, _width, _height, _fill, new Insets(0, 0, 0, 0), _anchor, 0.0, 0.0);
    }

    public static void add(Container _container, Component _component, int _x, int _y, int _width, int _height, int _fill, int _anchor, double _weightx, double _weighty)
    {
        add(_container, _component, _x, _y, _width, _height, _fill, new Insets(0, 0, 0, 0), _anchor, _weightx, _weighty);
    }

    public static void add(Container _container, Component _component, int _x, int _y, int _width, int _height, int _fill, Insets _insets, int _anchor)
    {
        add(_container, _component, _x, _y, _width, _height, _fill, _insets, _anchor, 0.0, 0.0);
    }

    /**
     * Sets the constraints on the stored layout first and then adds the component, so the layout
     * already knows its cell when the add triggers layout.
     */
    public static void add(Container _container, Component _component, int _x, int _y, int _width, int _height, int _fill, Insets _insets, int _anchor, double _weightx, double _weighty)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = _x;
        c.gridy = _y;
        c.gridwidth = _width;
        c.gridheight = _height;
        c.fill = _fill;
        c.insets = _insets;
        c.anchor = _anchor;
        c.weightx = _weightx;
        c.weighty = _weighty;
        // If setLayoutManager was never called, this dereferences null. If it was called for a
        // different container, the constraints land on that container's layout.
        layoutManager.setConstraints(_component, c);
        _container.add(_component);
    }
}
