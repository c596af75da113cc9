/*
 * Holds no fields, so an instance carries no data beyond its class.
 */
package com.dravoro.eventcourse.matrice;

import java.io.Serializable;

/**
 * General information entry of the configuration; nothing reads its content yet.
 */
public class DCInfoGeneDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
