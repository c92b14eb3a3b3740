package com.galnevo.galnevo.bean;

import java.io.Serializable;

/**
 * An entry of ProjectDetail.projectContent. No screen reads its fields, so it declares none;
 * it is Serializable because ProjectDetail is.
 */
public class GET_PROJECT_DETAILS_projectContent implements Serializable {
}
