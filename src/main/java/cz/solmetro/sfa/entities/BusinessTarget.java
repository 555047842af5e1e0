/*
 * Binds BusinessTargetBase to tblBusinessTarget and declares Serializable and ITargetRequest,
 * adding no fields or methods of its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.BusinessTargetBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblBusinessTarget")
public class BusinessTarget extends BusinessTargetBase implements Serializable,
        ITargetRequest {
    private static final long serialVersionUID = 4369937270456509808L;
}
