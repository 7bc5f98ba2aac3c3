/*
 * Holds the data for one configurable launch button: its identifier, rank, selection flag, label,
 * description, icon path, and the target file or URL with its parameters. Instances are ordered by
 * rank alone through compareTo, so sorting a collection of them yields ascending rank.
 */
package Bean;

public class CL_BeanButton implements Comparable<Object> {
	/**
	 * Defaults to "0" and is not changed unless setID is called, for example by the add dialog,
	 * which never sets it.
	 */
	private String m_sID = "0";
	private int m_iRank = 0;
	private Boolean m_isSelected = false;
	private String m_sText = "";
	private String m_sDescription = "";
	private String m_sIconPath = "";
	private String m_sFilePath = "";
	private String m_sFileParameters = "";
	
	public String getID() { return m_sID; }
	public int getRank() { return m_iRank; }
	public Boolean isSelected() { return m_isSelected; }
	public String getText() { return m_sText; }
	public String getDescription() { return m_sDescription; }
	public String getIconPath() { return m_sIconPath; }
	public String getFilePath() { return m_sFilePath; }
	public String getFileParameters() { return m_sFileParameters; }
	
	public void setID(String _value) { m_sID = _value; }
	public void setRank(int _value) { m_iRank = _value; }
	public void setSelected(Boolean _value) { m_isSelected = _value; }
	public void setText(String _value) { m_sText = _value; }
	public void setDescription(String _value) { m_sDescription = _value; }
	public void setIconPath(String _value) { m_sIconPath = _value; }
	public void setFilePath(String _value) { m_sFilePath = _value; }
	public void setFileParameters(String _value) { m_sFileParameters = _value; }	

	@Override
	public int compareTo(Object o) {
		int iThisRank = this.getRank();
		// The cast throws ClassCastException when o is not a CL_BeanButton, even though the
		// interface accepts any Object; equal ranks compare as 0, so ties are left in their
		// existing order by a stable sort.
		int iOtherRank = ((CL_BeanButton)o).getRank();
		if(iThisRank<iOtherRank) return -1;
		else if(iThisRank>iOtherRank) return 1;
		else if(iThisRank==iOtherRank) return 0;
		return 0;
	}
	
}
