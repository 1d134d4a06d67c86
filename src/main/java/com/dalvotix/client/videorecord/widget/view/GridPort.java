/*
 * Holds one grid cell's position, size, shooter and grid id copied from a ViewPort, with the
 * grid's column and row counts and the full port list that starting a recording for that cell
 * needs.
 */
package com.dalvotix.client.videorecord.widget.view;

import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;

import java.util.ArrayList;

/**
 * 由 ViewPort 转换而来的分格数据
 */
public class GridPort {

    public float posX;
    public float posY;
    public float sizeX;
    public float sizeY;
    public String label;
    public boolean visible = true;
    public int columns;
    public int rows;
    public ArrayList<ViewPort> ports;
    public PortUser shooter;
    public GridsItem gridItem;
    public int gridId;

    /**
     * Copies the scalar fields from port and keeps the ports list by reference; label and gridItem
     * are not set here.
     */
    public GridPort(ViewPort port, int columns, int rows, ArrayList<ViewPort> ports) {
        this.posX = port.pos_x;
        this.posY = port.pos_y;
        this.sizeX = port.size_x;
        this.sizeY = port.size_y;
        this.shooter = port.shooter;
        this.columns = columns;
        this.rows = rows;
        this.ports = ports;
        this.gridId = port.grid_id;
    }

}
