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
