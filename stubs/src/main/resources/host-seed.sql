-- The host stand-in's minimal rows: one customer, and its administrator (login "admin", password
-- "admin", stored as SHA-256 hex) with every role the add-on checks. Safe to run again.
INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (1, 'Default Customer') ON CONFLICT DO NOTHING;
INSERT INTO AAAUser (USER_ID, FIRST_NAME) VALUES (1, 'admin') ON CONFLICT DO NOTHING;
INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME, PASSWORD)
    VALUES (1, 1, 'admin', '-', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918') ON CONFLICT DO NOTHING;
INSERT INTO AaaLoginRole (LOGIN_ID, ROLE_NAME) VALUES
    (1, 'DataEncryption_Admin'), (1, 'DataEncryption_Write'), (1, 'DataEncryption_Read'),
    (1, 'DataEncryptionRecoveryKey_Admin'), (1, 'All_Managed_Computer'), (1, 'Common_Write'), (1, 'CA_Write')
    ON CONFLICT DO NOTHING;
INSERT INTO AddOns (ADD_ON_ID, ADD_ON_NAME) VALUES (1, 'BitLocker') ON CONFLICT DO NOTHING;
-- The customer's tenant, which the application agents (the add-on components) are targeted at.
INSERT INTO MeTenantDetails (ME_TENANT_ID, TENANT_REF_ID) VALUES (1, 1) ON CONFLICT DO NOTHING;
INSERT INTO MeApplicationAgentTargetMapping (ME_TENANT_ID) SELECT 1 WHERE NOT EXISTS (SELECT 1 FROM MeApplicationAgentTargetMapping WHERE ME_TENANT_ID = 1);
-- Explicit ids above do not move the identity sequences; start them past the seeded rows.
SELECT setval(pg_get_serial_sequence('customerinfo', 'customer_id'), GREATEST(100, (SELECT MAX(CUSTOMER_ID) FROM CustomerInfo)));
SELECT setval(pg_get_serial_sequence('aaauser', 'user_id'), GREATEST(100, (SELECT MAX(USER_ID) FROM AAAUser)));
SELECT setval(pg_get_serial_sequence('addons', 'add_on_id'), GREATEST(100, (SELECT MAX(ADD_ON_ID) FROM AddOns)));
SELECT setval(pg_get_serial_sequence('metenantdetails', 'me_tenant_id'), GREATEST(100, (SELECT MAX(ME_TENANT_ID) FROM MeTenantDetails)));
-- Listeners, lifecycle, scheduled tasks and messages part (issues 8 and 11): the host's
-- user-management modules (83 data encryption, 98 recovery keys) and the administrator role (1)
-- holding both, the seed ids' generated values, the BitLocker application agent and its UI messages.
INSERT INTO UMModuleRole (UM_MODULE_ID, ROLE_NAME) VALUES (83, 'DataEncryption_Read'), (83, 'DataEncryption_Write'),
    (83, 'DataEncryption_Admin'), (98, 'DataEncryptionRecoveryKey_Admin') ON CONFLICT DO NOTHING;
INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (1, 83), (1, 98) ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (PATTERN, GENVALUES) VALUES ('UMModule:UM_MODULE_ID:83', 83), ('UMModule:UM_MODULE_ID:98', 98),
    ('UMRole:UM_ROLE_ID:1', 1), ('UMRole:UM_ROLE_ID:8', 8), ('UMRole:UM_ROLE_ID:12', 12), ('UMRole:UM_ROLE_ID:13', 13)
    ON CONFLICT DO NOTHING;
INSERT INTO MeApplicationAgent (APPLICATION_AGENT_ID, NAME) VALUES (1, 'BitLocker') ON CONFLICT DO NOTHING;
INSERT INTO MsgContent (MSG_NAME, MSG_TITLE, MSG_CONTENT) VALUES
    ('BLM_RECOVERY_KEY_MESSAGE', 'blm.msg.recovery_key.title', 'blm.msg.recovery_key.content'),
    ('BITLOCKER_ADDON_COMPONENT_INSTALLATION_FAILED', 'blm.msg.component_failed.title', 'blm.msg.component_failed.content')
    ON CONFLICT DO NOTHING;
