-- Stands in for the rows the host's side writes for its site: its resource managers (CREATE_TOOL_ID
-- -1 marks the host's) of libraries (PDS) and of folders (NTFS), and their container templates, which
-- give the inventory wizard's container page its fields. Loaded (see the README) once the site is
-- made with the newSite wizard under the name HOST1; for another name, change HOST1 below.
INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_NAME, RESOURCE_TYPE, SITE_ID, CREATE_TOOL_ID)
  SELECT 1, 'Libraries', 'PDS', SITE_ID, -1 FROM DMH.DMH_SITE WHERE NAME = 'HOST1';
INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_NAME, RESOURCE_TYPE, SITE_ID, CREATE_TOOL_ID)
  SELECT 2, 'Folders', 'NTFS', SITE_ID, -1 FROM DMH.DMH_SITE WHERE NAME = 'HOST1';
INSERT INTO DMH.DMH_CONT_TEMPLATE (CONTAINER_NAME, CONTAINER_TYPE, CONT_TYPE_NAME, RESOURCE_CONT_SEQ, RESOURCE_MNGR_ID)
  VALUES ('Library', 'PDS', 'Library', 1, 1), ('Folder', 'NTFS', 'Folder', 1, 2);
