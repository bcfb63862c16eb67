/*
 * Holds the identifiers for one DICOM instance together with a file, a stream, or study, series
 * and transfer syntax details, depending on which of three constructors built it. Only the full
 * constructor validates its input. The getters return whatever was stored, and return null for any
 * part the chosen constructor did not set.
 */
package com.lanbelor.xds.metadata;

import java.io.File;
import java.io.InputStream;

public class DicomSet
{
	private String repository = null;
	private String study = null;
	private String series = null;
	private String instance = null;
	private String[] transfer_syntaxes = null;
	private String home_community_id = null;
	private File dicom_on_disk = null;
	private InputStream dicom_stream = null;

	/**
	 * No validation; study, series, transfer syntaxes, home community ID and stream stay null.
	 */
	public DicomSet(String repository, String instance, File dicom_on_disk)
	{
		this.repository = repository;
		this.instance = instance;
		this.dicom_on_disk = dicom_on_disk;
	}

	/**
	 * Like the file constructor but keeps a stream instead, so getFile returns null.
	 */
	public DicomSet(String repository, String instance, InputStream dicom_stream)
	{
		this.repository = repository;
		this.instance = instance;
		this.dicom_stream = dicom_stream;
	}

	public DicomSet(String repository, String study, String series, String instance, String[] transfer_syntaxes,
			String home_community_id)
	{
		// The checks run in order, so if both repository and study are empty, only the repository
		// message is thrown; transfer syntaxes and home community ID may be null.
		if((repository == null) || (repository.length() == 0))
			throw new IllegalArgumentException("repositoryUniqueId is null or empty!");
		if((study == null) || (study.length() == 0))
			throw new IllegalArgumentException("studyInstanceUID is null or empty!");
		if((series == null) || (series.length() == 0))
			throw new IllegalArgumentException("seriesInstanceUID is null or empty!");
		if((instance == null) || (instance.length() == 0))
			throw new IllegalArgumentException("instanceUID is null or empty!");
		this.repository = repository;
		this.study = study;
		this.series = series;
		this.instance = instance;
		this.transfer_syntaxes = transfer_syntaxes;
		this.home_community_id = home_community_id;
	}


	public String getRepository()
	{
		return repository;
	}

	public String getStudy()
	{
		return study;
	}

	public String getSeries()
	{
		return series;
	}

	public String getInstance()
	{
		return instance;
	}

	/**
	 * Returns the stored array itself, so element changes made by a caller are seen by this set.
	 */
	public String[] getTransferSyntaxes()
	{
		return transfer_syntaxes;
	}

	public String getHomeCommunityID()
	{
		return home_community_id;
	}

	public File getFile()
	{
		return dicom_on_disk;
	}

	public InputStream getDicomStream()
	{
		return dicom_stream;
	}
}
