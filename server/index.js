// Dratelio Parse backend: parse-server on express, LiveQuery on the same port.
const http = require('http');
const path = require('path');
const express = require('express');
// parse-server's file logs go to the git-ignored .logs/ (must be set before require)
process.env.PARSE_SERVER_LOGS_FOLDER ||= path.join(__dirname, '.logs');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { createMailAdapter } = require('./mail-adapter');

const PORT = 1337;
const PG_PORT = 5433; // keep in sync with start.sh
const appId = 'dratelio';
const masterKey = 'dratelio-master-key';
const serverURL = `http://127.0.0.1:${PORT}/parse`;

const config = {
  appId,
  appName: 'Dratelio',
  clientKey: 'dratelio-client-key',
  masterKey,
  serverURL,
  publicServerURL: serverURL,
  databaseURI: `postgres://postgres@127.0.0.1:${PG_PORT}/dratelio`,
  cloud: path.join(__dirname, 'cloud/main.js'),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  // Uploaded files (photos) are kept on this machine, in server/files/.
  filesAdapter: new FSFilesAdapter(),
  emailAdapter: createMailAdapter({ serverURL, appId, masterKey }),
  liveQuery: { classNames: ['Connection'] },
};

// PostgreSQL keeps a field as a column only once some row has set it, and a query that constrains a
// field without a column fails, even with whereExists (MongoDB, for which the app was written, treats
// it as missing). The fields that the app's queries constrain are added to the schema at start, where
// missing (with Connection's own, as this may create the class).
const userPointer = { type: 'Pointer', targetClass: '_User' };
const queriedFields = {
  _User: {
    activationStatus: 'Boolean', privacyAlmostInvisible: 'Boolean', blockedUsers: 'Array',
    getMoreVisits: 'Date', hasGeopoint: 'Boolean', age: 'Number', gender: 'String',
    photos: 'Array', birthday: 'Date', uid: 'Number',
  },
  Connection: {
    type: 'String', fromUser: userPointer, toUser: userPointer, messageType: 'String', read: 'Boolean',
  },
};

async function addQueriedFields() {
  for (const [className, fields] of Object.entries(queriedFields)) {
    const schema = new Parse.Schema(className);
    const existing = await schema.get().then((s) => s.fields, () => null);
    const missing = Object.keys(fields).filter((name) => !existing || !existing[name]);
    if (missing.length === 0) continue;
    missing.forEach((name) => {
      const field = fields[name];
      schema.addField(name, field.type || field, { targetClass: field.targetClass });
    });
    await (existing ? schema.update() : schema.save());
  }
}

async function main() {
  const api = new ParseServer(config);
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  await addQueriedFields();
  const httpServer = http.createServer(app);
  httpServer.listen(PORT, () => console.log(`parse-server running on ${serverURL}`));
  await ParseServer.createLiveQueryServer(httpServer, { appId, masterKey, serverURL });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
